package com.alrorex.tpq.plugin.folder.webservice.api;

import com.alrorex.tpq.base.ws.IWebserviceLogin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(name = "TpqFolderWebservice")
public interface ITpqFolderWebservice extends IWebserviceLogin {

    /**
     * Benötigtes Recht, Ordner zu löschen.
     */
    String USER_FEATURE_DELETE_FOLDERS = "ITpqFolderWebservice.DELETE_FOLDERS";

    /**
     * Benötigtes Recht, Ordner zu verschieben.
     */
    String USER_FEATURE_MOVE_FOLDERS = "ITpqFolderWebservice.MOVE_FOLDERS";

    /**
     * Bereitet die Daten zum einen Datei-Upload zum Ordner vor. Es wird ein
     * temporärer Ordner erzeugt und die eine Platzreservierung für noch zu
     * empfangene Daten vorgenommen.
     *
     * @param ordnerPfad Pfad zum Ordner, in den die Datei hochgeladen werden
     * soll.
     * @param fileSize die Größe der Datei in Bytes.
     * @return Upload-Token der Vorbereitung.
     */
    String prepareFileUploadToPath(
            @WebParam(name = "path") String ordnerPfad,
            @WebParam(name = "fileSize") long fileSize);

    /**
     * Bereitet die Daten zum einen Datei-Upload zum Ordner vor. Es wird ein
     * temporärer Ordner erzeugt und die eine Platzreservierung für noch zu
     * empfangene Daten vorgenommen.
     *
     * @param folderId ID des Ordners, in den die Datei hochgeladen werden soll.
     * @param fileSize die Größe der Datei in Bytes.
     * @return Upload-Token der Vorbereitung.
     */
    String prepareFileUploadTo(
            @WebParam(name = "folderId") long folderId,
            @WebParam(name = "fileSize") long fileSize);

    /**
     * Erzeugt eine MD5-Prüfsumme über einen Datenbereich.
     *
     * @param uploadToken Upload-Token der Upload-Vorbereitung
     * ({@link ITpqFolderWebservice#prepareFileUpload(long)}).
     * @param startOffset Startoffset der MD5-Prüfsumme.
     * @param endOffset Endoffset der MD5-Prüfsumme.
     * @return Eine MD5-Prüfsumme über diesen Datenbereich.
     */
    ChecksumDto getUploadChecksum(
            @WebParam(name = "uploadToken") String uploadToken,
            @WebParam(name = "startOffset") long startOffset,
            @WebParam(name = "endOffset") long endOffset);

    /**
     * Bricht den Upload ab und entfernt temporär angelegte Dateien.
     *
     * @param uploadToken Upload-Token der Upload-Vorbereitung
     * ({@link ITpqFolderWebservice#prepareFileUpload(long)}).
     */
    void cancelUpload(
            @WebParam(name = "uploadToken") String uploadToken);

    /**
     * Lädt einen Datenabschnitt an vorbereitete Stelle.
     *
     * @param uploadToken Upload-Token der Vorbereitung.
     * @param fileOffset Position der Daten. An dieser Stelle wird die Datei
     * überschrieben und ggf. erweitert.
     * @param filePart Datenabschnitt der Datei.
     */
    void uploadFilePart(
            @WebParam(name = "uploadToken") String uploadToken,
            @WebParam(name = "fileOffset") long fileOffset,
            @WebParam(name = "filePart") byte[] filePart);

    /**
     * Lädt eine Datei an vorbereitete Stelle.
     *
     * @param uploadToken Upload-Token der Vorbereitung.
     * @param in Inputstream der Datei.
     */
    void uploadFile(
            @WebParam(name = "uploadToken") String uploadToken,
            @WebParam(name = "in") InputStream in);

    /**
     * Fertigt das Datei-Upload ab. Temporär angelegte Dateien werden in festen
     * Bestand überführt.<br/>
     * Im Fehlerfall wird eine
     * {@code org.enguage.base.model.EnCodedException} geworfen
     * und kommuniziert über den SOAPFaultCode Client den Fehlerkode. <ul> <li>-1
     * - Es trat ein undefinierter Fehler in der Serverlogik auf.</li> <li>-2 -
     * Parameter fehlen oder sind ungültig!</li> <li>-3 - Upload-Token ungültig
     * (Z. B. durch Timeout verworfen)!</li> <li>-4 - Keine Berechtigung für
     * Aktion im Timport-Dokumentbaum. Verzeichnis-Zugriffsrechte prüfen oder
     * Verzeichnis existiert nicht!</li> <li>-5 - Datei-Upload nicht
     * abgeschlossen. Evtl. läuft ein erneuter Upload?</li> <li>-6 -
     * Datei-Upload wurde abgebrochen.</li> <li>-7 - Bereitgestellte
     * Gesamtgröße der Datei ist ungültig.</li> <li>-8 - Interner Sperrwert!</li>
     * <li>-9 - Server-Schreibfehler beim Upload!</li> <li>-10 - Interner Status
     * der Uploadverwaltung entspricht nicht dem intern erwarteten Wert!</li>
     * <li>-11 - es existiert bereits ein Dokument mit dem angegebenen
     * Dateinamen!</li> </ul>
     *
     * @param uploadToken Upload-Token der Vorbereitung.
     * @param folderId ID des Dokument-Ordners an dem das abgeschlossene
     * Dokument verbucht wird.
     * @param title Titel des neuen Dokuments. Darf nicht leer sein! Wenn der
     * Titel mit ".pdf" endet, wird dieser auf das neue Dokument übertragen.
     * Andernfalls wird der Titel mit der Endung der bereitgestellten Datei
     * erweitert.
     * @param filename Dateiname des Dokuments. Darf nicht leer sein!
     * @param comment Dokumentenkommentar
     * @return Numerische URI des neuen Dokuments.
     */
    String finishUpload(
            @WebParam(name = "uploadToken") String uploadToken,
            @WebParam(name = "folderId") long folderId,
            @WebParam(name = "title") String title,
            @WebParam(name = "filename") String filename,
            @WebParam(name = "comment") String comment);

    /**
     * Fertigt das Datei-Upload ab. Temporär angelegte Dateien werden in festen
     * Bestand überführt.
     * <p>
     * Im Fehlerfall wird eine {@code org.enguage.base.model.EnCodedException}
     * geworfen und kommuniziert über den SOAPFaultCode Client den Fehlerkode.
     * <ul>
     * <li>-1 - Es trat ein undefinierter Fehler in der Serverlogik auf.</li>
     * <li>-2 - Parameter fehlen oder sind ungültig!</li>
     * <li>-3 - Upload-Token ungültig (Z. B. durch Timeout verworfen)!</li>
     * <li>-4 - Keine Berechtigung für Aktion im Timport-Dokumentbaum.
     * Verzeichnis-Zugriffsrechte prüfen oder Verzeichnis existiert nicht!</li>
     * <li>-5 - Datei-Upload nicht abgeschlossen. Evtl. läuft ein erneuter
     * Upload?</li>
     * <li>-6 - Datei-Upload wurde abgebrochen.</li>
     * <li>-7 - Bereitgestellte Gesamtgröße der Datei ist ungültig.</li>
     * <li>-8 - Interner Sperrwert!</li>
     * <li>-9 - Server-Schreibfehler beim Upload!</li>
     * <li>-10 - Interner Status der Uploadverwaltung entspricht nicht dem intern
     * erwarteten Wert!</li>
     * <li>-11 - es existiert bereits ein Dokument mit dem angegebenen
     * Dateinamen!</li>
     * </ul>
     *
     * @param uploadToken Upload-Token der Vorbereitung.
     * @param ordnerPfad Pfad zum Ordner in dem das Dokument abgelegt werden soll. Ist der Pfad nicht absolut
     * (beginnt nicht mit "/" oder "\", wird der Pfad zum Ordner relativ zum übergebenen Upload-Token erzeugt.)
     * @param filename Dateiname des Dokuments. Darf nicht leer sein!
     * @return Numerische URI des neuen Dokuments.
     */
    String finishUploadToPath(
            @WebParam(name = "uploadToken") String uploadToken,
            @WebParam(name = "ordnerPfad") String ordnerPfad,
            @WebParam(name = "filename") String filename);

    /**
     * Prüft, ob das Dokumenten-Upload mit dem angegebenen Upload-Token
     * abgeschlossen ist.
     *
     * @param uploadToken Upload-Token der Upload-Vorbereitung
     * ({@link ITpqFolderWebservice#prepareFileUpload(long)}).
     * @return Wenn abgeschlossen URI des neuen Dokuments, sonst -1.
     */
    String checkUploadFinished(
            @WebParam(name = "uploadToken") String uploadToken);

    /**
     * Erzeugt einen Ordner mit den bereitgestellten Daten (-> projectId).
     *
     * @param folderData Ordnerdaten. Es müssen mindestens <i>Name</i> und
     * <i>parentFolderId</i> gesetzt sein!
     * @return Erzeugter Ordner.
     */
    FolderDto createFolder(@WebParam(name = "folderData") FolderDto folderData);

    /**
     * Erzeugt einen Ordner mit dem beschriebenen Namen an den übergebenen
     * Ordner, der relativ zum übergebenen Upload-Token erzeugt wird. Vorhandene
     * Unterordner werden nicht erzeugt.
     * <p>
     * Berechtigungen werden von dem übergeordneten Ordner geerbt.
     *
     * @param relativePath Pfad vom Upload-Pfad aus, an dem ein Unterordner für die Uploads erzeugt wird.
     *                     Pfadtrenner ist der Slash ('/').
     *                     Ist der Pfad nicht absolut (beginnt nicht mit "/" oder "\", wird der Pfad zum Ordner relativ
     *                     zum übergebenen Upload-Token erzeugt.)
     * @param createParentFolders erzeuge nicht vorhandene Unterordner auf dem Weg zum Unterordner(
     * z. B. "ordner1/ordner2/ordner3") <br/>
     * @return das erzeugte Ordnerobjekt
     */
    FolderRechteUndDateienFurSyncDto createFolderByPath(
            @WebParam(name = "path") String relativePath,
            @WebParam(name = "createParentFolders") boolean createParentFolders);

    /**
     * Liest den Ordnerbaum vom Parament-Ordner an in die Tiefe hin aus.
     *
     * @param parentFolderId ID des Ordners, dessen Inhalt ausgelesen werden soll. Wenn 0 angeben wird, wird der
     * Stammordner ausgelesen.
     * @return Inhalt des Ordners.
     */
    List<FolderDto> listFolders(@WebParam(name = "parentFolderId") long parentFolderId);

    /**
     * Interner Pfad zum Ordner mit der angegebenen ID ermittelt.
     *
     * @param folderId ID des Ordners, dessen Pfad ermittelt werden soll.
     *
     * @return Interner Offline-Pfad zum Ordner.
     */
    String getFolderPath(
            @WebParam(name = "folderId") long folderId);

    /**
     * Liest den Ordner mit den bereitgestellten Daten (-> projectId) aus. Name
     * und/oder Kommentar werden gesetzt, wenn nicht null.
     *
     * @param folderId ID des zu löschenden Ordners.
     * @param name Namensänderung des Ordners - wird ignoriert wenn null.
     * @param comment Kommentaränderung des Ordners - wird ignoriert wenn null.
     * @return Geänderter Ordner.
     */
    @Deprecated
    FolderDto updateFolder(
            @WebParam(name = "folderId") long folderId,
            @WebParam(name = "name") String name,
            @WebParam(name = "comment") String comment);

    /**
     * Verschiebt den Ordner mit der übergebenen Quellordner-ID unter den
     * Zielordner mit der übergebenen Ziel-ID und fügt den Ordner unter den
     * beiden letzten Unterordnern innerhalb des Zielordners ein.
     *
     * @param folderId ID des zu verschiedenen Ordners.
     * @param targetFolderId ID des neuen übergeordneten Ordners.
     */
    void moveFolder(
            @WebParam(name = "sourceFolderId") long folderId,
            @WebParam(name = "targetFolderId") long targetFolderId);

    /**
     * Löscht den Ordner mit der gegebenen ID und allen Unterordnern und
     * Dokumenten.
     *
     * @param folderId ID des zu löschenden Ordners.
     */
    void deleteFolder(
            @WebParam(name = "folderId") long folderId);

    /**
     * Listet im bereitgestellten Ordner befindliche Dokumente.
     *
     * @param folderId Ziel-Ordner.
     * @return Dokumentenliste des bereitgestellten Ordner. Wenn 0 größer, dann wird der Stammordner ausgelesen.
     */
    List<FileInfoDto> listFiles(
            @WebParam(name = "folderId") long folderId);

    /**
     * Prüft, ob für das bereitgestellte Dokument das Angebot eines direkten
     * Downloads möglich ist. Die Dokument-Transferdaten werden geliefert.
     *
     * @param filePath URI des Ziel-Dokuments.
     * @return Sofort transferierbare Dokumentendaten. Fehlerzustande durch
     * Ansicht im Inhalt der Antwort möglich.
     */
    SOAPFileDto getFileFurSOAPDownload(
            @WebParam(name = "pfad") String filePath);

    /**
     * Prüft, ob Stammordner angelegt werden können.
     *
     * @return {@code true}, wenn es möglich ist Stammordner anzulegen.
     */
    boolean isCanCreateRootFolders();

    /**
     * Listet die Namen der Unterordnern des angegebenen Ordners.
     *
     * @param folderPath der Pfad des zu ermittelnden Ordners. Ist der Pfad nicht absolut
     * (beginnt nicht mit "/" oder "\", wird der Pfad zum Ordner relativ
     * zum übergebenen Upload-Token erzeugt.)
     *
     * @return Liste aller Namen der Unterordner. Kann {@code null} sein, wenn der angegebene Ordner nicht existiert.
     */
    List<String> listSubFolders(
            @WebParam(name = "pfad") String folderPath);

    /**
     * Listet die Unterordner mit ihren Namen und IDs des angegebenen Ordners auf.<br/>
     *
     * @param folderPath der Pfad des zu ermittelnden Ordners. Ist der Pfad nicht absolut
     * (beginnt nicht mit "/" oder "\", wird der Pfad zum Ordner relativ zum übergebenen Upload-Token erzeugt.)
     *
     * @return Liste aller Namen der Unterordner. Kann {@code null} sein, wenn der angegebene Ordner nicht existiert.
     */
    Map<Long, String> listUnterordner(
            @WebParam(name = "pfad") String folderPath);

    /**
     * Lädt alle angegebenen Dokumente für den direkten Download herunter. Die angegebene ID-Liste darf
     * nicht leer sein. Alle vorhandenen Dokumente werden in der Antwort berücksichtigt.
     * Die Antwort enthält nur die Rohdaten der Download-Dateien.
     *
     * @param fileIds Liste mit IDs der zu ladenden Dateien. Darf nicht {@code null} sein.
     *
     * @return Dokumente im Primärdatenformat.
     */
    InputStream getFilesForDownloadByIds(
            @WebParam(name = "ids") List<Long> fileIds);

    /**
     * Listet alle Stamm-Ordner und im Anschluss deren Unterordner incl. aller Dateien auf.
     * Zusätzlich zu den Ordnerinhalten werden dessen Zugriffsrechte geliefert.<br/>
     * Im Insert-/Update-Fall, bedeutet das, dass die Struktur durch die Eingabe angepasst wird,
     * wobei der temporäre Pfad beim Update-Vorgang berücksichtigt muss. Im Löschfall wird der
     * endgültige Pfad übergeben
     * (siehe auch {@link ITpqFolderWebservice#listFolderRechteUndDateien}).
     * <br/>
     *
     * @param furDownloadphase true, Es werden keine Downloads durchgeführt.
     * Readble und Writable ist für Dateien trotzdem gesetzt.
     *
     * @return Alle Ordner und Dateien incl. Zugriffsrechte. Immer mit kompletten
     * Pfaden als Eigenschaft.
     */
    List<FolderRechteUndDateienFurSyncDto> listFolderRechteUndDateien(
            @WebParam(name = "furDownloadphase") boolean furDownloadphase);

    /**
     * Listet die vom Konumenten benötigten Stamm-Ordner und im Anschluss deren Unterordner incl. aller Dateien auf.
     * Zusätzlich zu den Ordnerinhalten werden dessen Zugriffsrechte geliefert.<br/>
     * Im Insert-/Update-Fall, bedeutet das, dass die Struktur durch die Eingabe angepasst wird,
     * wobei der temporäre Pfad beim Update-Vorgang berücksichtigt muss. Im Löschfall wird der
     * endgültige Pfad übergeben
     * (siehe auch {@link ITpqFolderWebservice#listFolderRechteUndDateien}).
     * <br/>
     *
     * @param remoteSyncFolder Map mit Ordner-Pfaden und deren ID von Ordnern, die der Konsument zum Test vom
     * Datenbestand vorliegen hat.
     * Wenn ein Pfad vom Server nicht in der Liste enthalten ist, dann wird er dem Konsumenten noch nicht bekannt
     * sein, also wird er zur Syncliste hinzugefügt ( Es wird eventuell auch
     * die übergebene ID hier mit dem  vom Server laufenden + 1 überschreiben).
     * Umgekehrt wird ein im Map enthaltender Pfad aus der Antwort ausgelassen, da er bereits
     * vom Konsumenten vorliegt. Einschließlich aller Unterordner wird der ganze Pfad übersprungen.<br/>
     * Da das Senden der Downloadmöglichkeit von den Downloadrechten abhängt, sind diese bereit abgeprüft.
     * Der Konsument braucht sich um Umrechnungen der Unterordnerpfade nicht zu kümmern.
     * @param furDownloadphase Auswahl der zu liefernden Dateien zum Umfang der zu übertragenden Dateien.
     * Bei {@code true} sind, unabhängig von den Downloadrechten, scheinbar alle Dateien enthalten.
     * Mit {@code false} wird dem Konsumenten sozusagen ein Webservice-Fenster zum Dokumentbestand als
     * eine virtuelle Sicht angeboten. Dateien, die der Konsument nicht sehen soll, sind natürlich nicht enthalten.
     *
     * @return Alle Ordner und Dateien des Bestandes incl. Zugriffsrechte. Immer mit kompletten
     * Pfaden als Eigenschaft. {@code null} wird geliefert, wenn die aktuelle Struktur der vom Konsumenten
     * bereit gestellten
     * Struktur die benötigte Liste ist, also nichts gesendet wird.
     */
    List<FolderRechteUndDateienFurSyncDto> listOrdnerRechteUndDateien(
            @WebParam(name = "remoteSyncFolder") Map<Long, String> remoteSyncFolder,
            @WebParam(name = "furDownloadphase") boolean furDownloadphase);

    /**
     * Bereitet ein Datei-Upload in den Dokumentenbaum vor.<br/>
     * Es wird ein temporärer Ordner erzeugt und die geforderte Platzmenge provisorisch reserviert.
     * Das Upload-Token wird zurückgeliefert.
     *
     * @param fileSize Upload-Dateigröße in Bytes.
     * @return Upload-Token.
     */
    @Deprecated
    String prepareFileUpload(@WebParam(name = "fileSize") long fileSize);

    /**
     * Lädt komplette Datei aus dem Verzeichnisbaum und lässt diese komplett
     * herunterladen. Eine Zip-Paketierung wird empfohlen.<br/>
     * <pre>
     *      Interner Ablauf:
     *          <pre>Fehler bei technischer Lesung:
     *             a) im Rückserver-Fehlerprotokoll ablegen und
     *             b) Zugriffsverweigerungsexception an Konsumenten senden.
     *             c) ZipEntry ohne Daten senden.</pre>&lt;br/&gt;
     *          <pre>Datei aus Archiv lesen und in ZipStream packen.</pre>
     *          <pre>Dateiende, dann<br/><br/>
     *             a) Nächste Datei, falls vorhanden, sonst<br/>
     *             b) ZipEntry-Daten senden.</pre>
     *      </pre>
     *
     * @param pfade Liste dynamischer Pfade unterhalb des Stammverzeichnisses
     * "/" ohne Root-Slash:<br/>
     * <pre>
     *        	<ul>
     *              <li>ordner1/ordner1.1/datei1</li>
     *              <li>ordner2/datei2</li>
     *          </ul>
     *      </pre>
     *
     * @return ZipStream. Natürlich falsch sinnvoll, wenn nicht-Dokumenten im
     * Aufruf beinhaltet sind.
     */
    @Deprecated
    InputStream getFilesForDownload(@WebParam(name = "pfade") List<String> pfade);
}
