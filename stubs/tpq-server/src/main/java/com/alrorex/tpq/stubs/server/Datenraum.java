package com.alrorex.tpq.stubs.server;

import com.alrorex.tpq.base.api.TpqException;
import com.alrorex.tpq.base.ws.UserDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ChecksumDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FileInfoDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderRechteUndDateienFurSyncDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.alrorex.tpq.plugin.folder.webservice.api.SOAPFileDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Der Datenraum des Stand-ins: Ordner und Dateien unter einem Ordner der Platte, angeboten als
 * ITpqFolderWebservice. Pfade sind '/'-getrennt, relativ zum Datenraum, ohne führenden Slash. Die Ids
 * von Ordnern und Dateien werden aus ihrem Pfad berechnet und bleiben so über Neustarts gleich.
 * Im Stammverzeichnis liegen nur die Stammordner; Dateien gehören in Ordner.
 */
public class Datenraum implements ITpqFolderWebservice {

	/** Sitzung der laufenden Anfrage, vom HTTP-Handler gesetzt. */
	static final ThreadLocal<String> SITZUNG = new ThreadLocal<>();

	private final File wurzel;
	private final String name;
	private final String email;
	private final String passwort;
	private final Set<String> angemeldet = ConcurrentHashMap.newKeySet();
	/* Upload-Token -> temporäre Datei bzw. nach dem Abschluss -> Prüfsumme */
	private final Map<String, File> uploads = new ConcurrentHashMap<>();
	private final Map<String, String> fertig = new ConcurrentHashMap<>();

	public Datenraum(File wurzel, String name, String email, String passwort) {
		this.wurzel = wurzel.getAbsoluteFile().toPath().normalize().toFile();
		this.name = name;
		this.email = email;
		this.passwort = passwort;
	}

	// --- Anmeldung ---

	@Override
	public String getCurrentCustomizingId() {
		return name;
	}

	@Override
	public UserDto login(String aEmail, String aPasswort, String... features) {
		if (!email.equalsIgnoreCase(aEmail) || !passwort.equals(aPasswort)) {
			angemeldet.remove(SITZUNG.get());
			throw new TpqException("Zugang verweigert: E-Mail oder Passwort falsch", "error.accessDenied");
		}
		angemeldet.add(SITZUNG.get());
		return new UserDto();
	}

	@Override
	public void logout() {
		angemeldet.remove(SITZUNG.get());
	}

	private void pruefeAnmeldung() {
		if (!angemeldet.contains(SITZUNG.get())) {
			throw new TpqException("Zugang verweigert: nicht angemeldet", "error.accessDenied");
		}
	}

	// --- Ordner ---

	@Override
	public boolean isCanCreateRootFolders() {
		pruefeAnmeldung();
		return wurzel.canWrite();
	}

	@Override
	public List<String> listSubFolders(String pfad) {
		pruefeAnmeldung();
		File ordner = datei(pfad);
		return ordner.isDirectory() ? kinder(ordner, true).map(File::getName).collect(Collectors.toList()) : null;
	}

	@Override
	public Map<Long, String> listUnterordner(String pfad) {
		pruefeAnmeldung();
		File ordner = datei(pfad);
		if (!ordner.isDirectory()) {
			return null;
		}
		Map<Long, String> result = new LinkedHashMap<>();
		kinder(ordner, true).forEach(u -> result.put(id(pfad(u)), u.getName()));
		return result;
	}

	@Override
	public List<FolderRechteUndDateienFurSyncDto> listFolderRechteUndDateien(boolean furDownloadphase) {
		pruefeAnmeldung();
		List<FolderRechteUndDateienFurSyncDto> result = new ArrayList<>();
		sammleOrdner(wurzel, result);
		return result;
	}

	private void sammleOrdner(File ordner, List<FolderRechteUndDateienFurSyncDto> result) {
		kinder(ordner, true).forEach(u -> {
			result.add(ordnerDto(u));
			sammleOrdner(u, result);
		});
	}

	@Override
	public FolderRechteUndDateienFurSyncDto createFolderByPath(String pfad, boolean createParentFolders) {
		pruefeAnmeldung();
		File ordner = datei(pfad);
		if (ordner.equals(wurzel)) {
			throw new TpqException("Kein Ordnername angegeben");
		}
		boolean angelegt = createParentFolders ? ordner.mkdirs() : ordner.mkdir();
		if (!angelegt && !ordner.isDirectory()) {
			throw new TpqException("Ordner konnte nicht angelegt werden: " + pfad);
		}
		return ordnerDto(ordner);
	}

	private FolderRechteUndDateienFurSyncDto ordnerDto(File ordner) {
		String pfad = pfad(ordner);
		FolderRechteUndDateienFurSyncDto dto = new FolderRechteUndDateienFurSyncDto();
		dto.setId(id(pfad));
		dto.setPfad(pfad);
		dto.setIsRoot(pfad.indexOf('/') < 0);
		dto.setExisting(true);
		dto.setReadable(ordner.canRead());
		dto.setWritable(ordner.canWrite());
		kinder(ordner, true).forEach(u -> dto.addUnterordner(u.getName()));
		kinder(ordner, false).forEach(d -> dto.addDatei(dateiInfo(d)));
		return dto;
	}

	private FileInfoDto dateiInfo(File datei) {
		FileInfoDto info = new FileInfoDto();
		info.setId(id(pfad(datei)));
		info.setPath(pfad(datei.getParentFile()));
		info.setFilename(datei.getName());
		info.setChecksum(pruefsumme(datei));
		info.setLength(datei.length());
		info.setLastModified(datei.lastModified());
		return info;
	}

	// --- Upload ---

	@Override
	public String prepareFileUploadToPath(String ordnerPfad, long fileSize) {
		pruefeAnmeldung();
		zielOrdner(ordnerPfad);
		try {
			String token = UUID.randomUUID().toString();
			uploads.put(token, File.createTempFile("tpq-upload-", ".tmp"));
			return token;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void uploadFile(String uploadToken, InputStream in) {
		pruefeAnmeldung();
		try {
			Files.copy(in, upload(uploadToken).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String finishUploadToPath(String uploadToken, String ordnerPfad, String filename) {
		pruefeAnmeldung();
		File temp = upload(uploadToken);
		File ziel = new File(zielOrdner(ordnerPfad), filename);
		try {
			Files.move(temp.toPath(), ziel.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		uploads.remove(uploadToken);
		String pruefsumme = pruefsumme(ziel);
		fertig.put(uploadToken, pruefsumme);
		return pruefsumme;
	}

	@Override
	public String checkUploadFinished(String uploadToken) {
		pruefeAnmeldung();
		if (!fertig.containsKey(uploadToken)) {
			upload(uploadToken);
			return null;
		}
		return fertig.get(uploadToken);
	}

	private File zielOrdner(String ordnerPfad) {
		File ordner = datei(ordnerPfad);
		if (ordner.equals(wurzel)) {
			throw new TpqException("Im Stammverzeichnis des Datenraums können keine Dateien abgelegt werden");
		}
		if (!ordner.isDirectory()) {
			throw new TpqException("Ordner existiert nicht: " + ordnerPfad);
		}
		return ordner;
	}

	private File upload(String token) {
		File temp = token == null ? null : uploads.get(token);
		if (temp == null) {
			throw new TpqException("Upload-Token ungültig: " + token);
		}
		return temp;
	}

	// --- Download ---

	/**
	 * Liefert die Dateien als Folge von Sätzen wie FileDownloadHelper sie liest: "FileDto", Id, Ordnerpfad,
	 * Dateiname, Prüfsumme, Länge, letzte Änderung, dann die Bytes. Unbekannte Ids werden ausgelassen.
	 */
	@Override
	public InputStream getFilesForDownloadByIds(List<Long> fileIds) {
		pruefeAnmeldung();
		Map<Long, File> dateien;
		try (Stream<Path> alle = Files.walk(wurzel.toPath())) {
			dateien = alle.map(Path::toFile).filter(File::isFile)
					.collect(Collectors.toMap(d -> id(pfad(d)), d -> d, (a, b) -> a));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Iterator<InputStream> teile = fileIds.stream().map(dateien::get).filter(Objects::nonNull)
				.flatMap(d -> Stream.of(satzKopf(d), oeffne(d))).iterator();
		return new SequenceInputStream(new Enumeration<InputStream>() {
			@Override
			public boolean hasMoreElements() {
				return teile.hasNext();
			}

			@Override
			public InputStream nextElement() {
				return teile.next();
			}
		});
	}

	private InputStream satzKopf(File datei) {
		FileInfoDto info = dateiInfo(datei);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeUTF("FileDto");
			out.writeUTF(String.valueOf(info.getId()));
			out.writeUTF(info.getPath());
			out.writeUTF(info.getFilename());
			out.writeUTF(info.getChecksum());
			out.writeLong(info.getLength());
			out.writeLong(info.getLastModified());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private static InputStream oeffne(File datei) {
		try {
			return new FileInputStream(datei);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// --- Pfade, Ids, Prüfsummen ---

	private File datei(String pfad) {
		String p = pfad == null ? "" : pfad.replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p.isEmpty() ? wurzel : new File(wurzel, p);
	}

	private String pfad(File datei) {
		return wurzel.toPath().relativize(datei.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** Id aus dem Pfad: gleicher Pfad, gleiche Id, auch nach einem Neustart; nie 0 oder negativ. */
	private static long id(String pfad) {
		long id = UUID.nameUUIDFromBytes(pfad.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
		return id == 0 ? 1 : id;
	}

	private static Stream<File> kinder(File ordner, boolean ordnerGesucht) {
		File[] kinder = ordner.listFiles();
		return kinder == null ? Stream.empty()
				: Arrays.stream(kinder).filter(k -> k.isDirectory() == ordnerGesucht).sorted(Comparator.comparing(File::getName));
	}

	/** Base64 der MD5-Summe über den Inhalt, wie der Client sie rechnet (LocalStorageImpl.getChecksum). */
	private static String pruefsumme(File datei) {
		try {
			return Base64.getEncoder().encodeToString(ChecksumDto.calculate(datei, 0, datei.length()).getMd5());
		} catch (Exception e) {
			throw new IllegalStateException("Prüfsumme nicht lesbar: " + datei, e);
		}
	}

	// --- Vom Client nicht benutzt ---

	@Override
	public UserDto getCurrentUser() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String prepareFileUploadTo(long folderId, long fileSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ChecksumDto getUploadChecksum(String uploadToken, long startOffset, long endOffset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void cancelUpload(String uploadToken) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void uploadFilePart(String uploadToken, long fileOffset, byte[] filePart) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String finishUpload(String uploadToken, long folderId, String title, String filename, String comment) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FolderDto createFolder(FolderDto folderData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FolderDto> listFolders(long parentFolderId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getFolderPath(long folderId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FolderDto updateFolder(long folderId, String name, String comment) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void moveFolder(long folderId, long targetFolderId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteFolder(long folderId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FileInfoDto> listFiles(long folderId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SOAPFileDto getFileFurSOAPDownload(String filePath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FolderRechteUndDateienFurSyncDto> listOrdnerRechteUndDateien(Map<Long, String> remoteSyncFolder, boolean furDownloadphase) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String prepareFileUpload(long fileSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream getFilesForDownload(List<String> pfade) {
		throw new UnsupportedOperationException();
	}
}
