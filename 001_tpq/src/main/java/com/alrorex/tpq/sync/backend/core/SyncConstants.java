/*
 * Collects the sync tool's shared constants: icon locations resolved through GuiResources, the
 * text bundle name and the product name, plus enums for backend states, sync modes, timer
 * intervals and item types. The static icon fields are computed when the class initializes, and
 * the nested enums read them, so using any status first initializes this outer class.
 * EBackendStatus gives each state a message, an icon, a CSS class and an EStatusPriority, which in
 * turn picks the tray message type. ESyncModus loads its labels from the text bundle named here.
 */
package com.alrorex.tpq.sync.backend.core;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.awt.TrayIcon;
import java.util.ResourceBundle;

public class SyncConstants {

    /** Public Constants */
    public static final String APPICON = GuiResources.getLocation("images/app-icon.png");
    public static final String LOGOICON = GuiResources.getLocation("images/logo.png");
    public static final String UPLOADICON = GuiResources.getLocation("images/icon-upload.png");
    public static final String DOWNLOADICON = GuiResources.getLocation("images/icon-download.png");

    public static final String ERRORICON = GuiResources.getLocation("images/icon-error.png");
    public static final String ERRORICON_SMALL = GuiResources.getLocation("images/icon-error_small.png");
    public static final String INFOICON = GuiResources.getLocation("images/icon-info.png");
    public static final String SYNCHRONIZINGICON = GuiResources.getLocation("images/icon-synchronizing.png");
    public static final String SYNCHRONIZEDICON = GuiResources.getLocation("images/icon-synchronized.png");
    public static final String SYNCREQUIREDICON = GuiResources.getLocation("images/icon-required.png");
    public static final String SUCCESSICON = GuiResources.getLocation("images/icon-success.png");
    public static final String SUCCESSICON_SMALL = GuiResources.getLocation("images/icon-success_small.png");

    public static final String FOLDERICON = GuiResources.getLocation("images/icon-folder.png");
    public static final String FOLDERREADONLYICON = GuiResources.getLocation("images/icon-folder-readonly.png");
    public static final String FOLDERREADONLYICHANGEICON = GuiResources.getLocation("images/icon-folder-readonly-change.png");
    public static final String NEWFOLDERICON = GuiResources.getLocation("images/icon-folder-new.png");
    public static final String FOLDERCHANGEICON = GuiResources.getLocation("images/icon-folder-change.png");
    public static final String FILEICON = GuiResources.getLocation("images/icon-file.png");
    public static final String PLAYICON = GuiResources.getLocation("images/icon-play.png");
    public static final String PLAYICON_REQUIRED = GuiResources.getLocation("images/icon-play-orange.png");
    public static final String STOPICON = GuiResources.getLocation("images/icon-stop.png");
    public static final String ASSISTENTICON = GuiResources.getLocation("images/icon-assistent.png");
    public static final String WAITICON = GuiResources.getLocation("images/wait.png");

    public static final String logoAssistenIcon = GuiResources.getLocation("images/logoAssistent.png");
    public static final String closeIcon = GuiResources.getLocation("images/icon-close.png");
    /** Public Properties */
    public static String textPropertyFile = "com.alrorex.tpq.sync.gui.resources.texts";
    public static String productName = "Datenraumsynchronisation";

    /**
     * Maps a status importance to a tray notification type. INFO and NORMAL both yield
     * TrayIcon.MessageType.INFO, so they differ only as enum values and look the same in the tray.
     */
    public static enum EStatusPriority {
        ERROR(TrayIcon.MessageType.ERROR),
        INFO(TrayIcon.MessageType.INFO),
        NORMAL(TrayIcon.MessageType.INFO),
        REQUIRED(TrayIcon.MessageType.WARNING);
        
        
        private EStatusPriority(TrayIcon.MessageType typ) {
            messageType = typ;

        }

        public TrayIcon.MessageType getMessageTyp() {
            return messageType;
        }

        private TrayIcon.MessageType messageType;
    }

    /**
     * Each backend state carries a short German display message, an icon path, a CSS class name
     * and a priority. The icon arguments read outer static fields, and reading them initializes
     * SyncConstants completely before these constants are built, so the fields are already set.
     */
    public static enum EBackendStatus {

        STARTED("SyncTool startet.", SUCCESSICON, "succeededStatus", EStatusPriority.NORMAL),
        DRYRUN("Prüfen, ob Synchronisation notwendig ist.", SUCCESSICON, "succeededStatus", EStatusPriority.NORMAL),
        LOGGEDIN("Benutzer wurde angemeldet.", INFOICON, "succeededStatus", EStatusPriority.NORMAL),
        GENERATING_SYNCTREE("Ordner & Dateien werden ermittel.", INFOICON, "succeededStatus", EStatusPriority.INFO),
        GENERATING_SYNCACTIONS("Aufgaben werden ermittelt.", INFOICON, "succeededStatus", EStatusPriority.INFO),
        GENERATED_SYNCTREE("Ordner & Dateien wurden ermittelt", INFOICON, "succeededStatus", EStatusPriority.INFO),
        INITIALISED("OK", SUCCESSICON, "succeededStatus", EStatusPriority.NORMAL),
        KEINE_VERBINDUNG("Es konnte keine Verbindung hergestellt werden.", ERRORICON, "errorStatus", EStatusPriority.ERROR),
        ANMELDEDATEN_FEHLERHAFT("Anmeldedaten fehlerhaft.", INFOICON, "infoStatus", EStatusPriority.INFO),
        SYNCHRONISATION_GESTARTET("Synchronisation wurde gestartet.", SYNCHRONIZINGICON, "synchronizedStatus_on", EStatusPriority.NORMAL),
        SYNCHRONISATION_RUNS("Synchronisation läuft.", SYNCHRONIZINGICON, "synchronizedStatus_on", EStatusPriority.NORMAL),
        SYNCHRONISATION_ABBRUCH_AUSGELOST("Synchronisation wird abgebrochen...", SYNCHRONIZINGICON, "synchronizedStatus_on", EStatusPriority.NORMAL),
        /**
         * Cancellation by the user is reported with INFO priority and synchronizedStatus_off,
         * while cancellation by the system uses ERROR priority and errorStatus.
         */
        SYNCHRONISATION_ABGEBROCHEN_BENUTZER("Synchronisation abgebrochen (Benutzer).", SYNCHRONIZEDICON, "synchronizedStatus_off", EStatusPriority.INFO),
        SYNCHRONISATION_ABGEBROCHEN_SYSTEM("Synchronisation abgebrochen (System).", SYNCHRONIZEDICON, "errorStatus", EStatusPriority.ERROR),
        SYNCHRONISATION_BEENDET("Synchronisation beendet.", SUCCESSICON, "succeededStatus", EStatusPriority.NORMAL),
        ANDERUNG_LOKALESFILESYSTEM("Änderung im lokalen Dateisystem.", SUCCESSICON, "succeededStatus", EStatusPriority.INFO),
        /**
         * The only state with REQUIRED priority, so it is the only state shown as a tray warning.
         */
        SYNCHRONISATION_ERFORDERLICH("Synchronisation erforderlich.", SYNCREQUIREDICON, "requiredStatus", EStatusPriority.REQUIRED),
        ROOTFOLDER_FEHLT("Der lokale Synchronisationsordner wurde nicht gefunden.", ERRORICON, "errorStatus", EStatusPriority.ERROR),
        DATENBANK_SQLPROBLEM("Beim Datenbankzugriff kam es zu Fehlern.", ERRORICON, "errorStatus", EStatusPriority.ERROR );

        private String imagePath;
        private String cssCls;
        private String shortMessage;
        private EStatusPriority priority;

        private EBackendStatus(String shortMessage, String imagePath, String cssCls, EStatusPriority priority) {
            this.imagePath = imagePath;
            this.cssCls = cssCls;
            this.shortMessage = shortMessage;
            this.priority = priority;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getCssCls() {
            return cssCls;
        }

        public String getText() {
            return shortMessage;
        }

        public EStatusPriority getPriority() {
            return priority;
        }
    }

    /** Synctool modes */
    public static enum ESyncModus {

        /**
         * The first two arguments are bundle keys, not texts; the constructor replaces them with
         * translated strings. The two image paths become the normal icon and the small icon.
         */
        AUTO("syncModus.automatisch.label", "syncModus.automatisch.info", GuiResources.getLocation("images/icon-modus_auto.png"),GuiResources.getLocation("images/icon-modus_auto_s.png")),
        REGELMASSIG("syncModus.intervall.label", "syncModus.intervall.info", GuiResources.getLocation("images/icon-modus_interval.png"),GuiResources.getLocation("images/icon-modus_interval_s.png")),
        MANUELL("syncModus.manuel.label", "syncModus.manuel.info", GuiResources.getLocation("images/icon-modus_manuell.png"),GuiResources.getLocation("images/icon-modus_manuell_s.png"));

        /**
         * Runs once per constant during enum initialization. A missing bundle or key throws
         * MissingResourceException here, and ESyncModus then fails to initialize.
         */
        private ESyncModus(String label, String info, String imagePath, String smallImagePath) {
            ResourceBundle rb = ResourceBundle.getBundle(SyncConstants.textPropertyFile);
            this.label = rb.getString(label);
            this.info = rb.getString(info);
            this.imagePath = imagePath;
            this.smallImagePath = smallImagePath;

        }

        public String getSmallImagePath() {
            return smallImagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getLabel() {
            return label;
        }

        public String getInfo() {
            return info;
        }

        /**
         * Looks up a mode by its translated label, as getLabel returns it, not by key or constant
         * name. A null label and a label that matches no mode both give null. A zero result from
         * StringHelper.compareNatural counts as a match, and the first matching mode wins.
         */
        public static ESyncModus valueByLabel(String label) {
            if (label == null) {
                return null;
            }

            for (ESyncModus value : ESyncModus.values()) {
                if (StringHelper.compareNatural(value.getLabel(), label) == 0) {
                    return value;
                }
            }

            return null;
        }
        private String label;
        private String info;
        private String imagePath;
        private String smallImagePath;
    }

    /** Synctool time intervals */
    public static enum ESyncModusIntervalTime {

        /**
         * Periods are in milliseconds, for example 5 × 60 × 1000 = 300000.
         */
        funfMin("1 x pro 5 Minuten", 300000L),
        FunfZehnMin("1 x pro 15 Minuten", 900000L),
        Stunde("1 x pro Stunde", 3600000L),
        ZwoelfStunden("1 x aller 12Std.", 43200000L),
        Tag("1 x pro Tag", 86400000L),
        Woche("1 x in der Woche", 604800000L),
        /**
         * A month is fixed at 30 days: 30 × 86400000 = 2592000000. That exceeds the int range, so
         * the L suffix is required on this value.
         */
        Monat("1 x im Monat", 2592000000L);

        /**
         * Returns the German display label, which valueByLabel matches against.
         */
        @Override
        public String toString() {
            return label;
        }

        /**
         * An exact, case-sensitive match on the display label. Null or unknown labels return null,
         * since equals(null) is false.
         */
        public static ESyncModusIntervalTime valueByLabel(String label) {
            for (ESyncModusIntervalTime value : ESyncModusIntervalTime.values()) {
                if (value.toString().equals(label)) {
                    return value;
                }
            }
            return null;
        }

        private ESyncModusIntervalTime(String label, long period) {
            this.label = label;
            this.period = period;
        }

        public long getPeriod() {
            return this.period;
        }
        private String label;
        private long period;
    }

    /** Sync Action Types */
    public static enum SyncTyp {

        FILE("Datei"),
        FOLDER("Ordner");

        private SyncTyp(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Lower-cases the label using the default locale, so FOLDER gives "ordner".
         */
        public String getName() {
            return label.toLowerCase();
        }
        private String label;
    }
}
