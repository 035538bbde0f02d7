package com.alrorex.tpq.sync.backend.old1;

import java.util.Date;

/**
 * Ein abgeschlossener oder laufender Upload-Auftrag für den Upload-Bericht.
 */
public class UploadDAO {

    protected String datenraumName;

    /**
     * Nothing in this class assigns it, so it stays as set by subclasses or code in the same
     * package.
     */
    protected Date fertigstellung;

    public String getDatenraumName() {
        return datenraumName;
    }

    /**
     * @return Zeitpunkt der Fertigstellung; 0, wenn der Upload nicht abgeschlossen ist
     */
    public Date getFertigstellung() {
        return fertigstellung;
    }
}
