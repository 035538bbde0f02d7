/*
 * Reads the data room name, URL, e-mail and password from a string map, using the property-name
 * constants of IConfigurationApi as keys. The map starts empty, and each getter returns null for a
 * key that is not present.
 */
package com.alrorex.tpq.sync.backend.old1;

import com.alrorex.tpq.sync.backend.api.IConfigurationApi;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.util.HashMap;
import java.util.Map;

/**
 * Konfiguration als Schlüssel-Wert-Paare mit den Anmeldedaten.
 */
public abstract class AbstractConfiguration implements IConfigurationApi {

    protected Map<String, String> propertiesMap = new HashMap<String, String>();

    public AbstractConfiguration(TranslationService ts) {
    }

    @Override
    public String getDatenraum() {
        return propertiesMap.get(propertyLoginDatenraum);
    }

    @Override
    public String getDatenraumUrl() {
        return propertiesMap.get(propertyLoginDatenraumUrl);
    }

    @Override
    public String getEmail() {
        return propertiesMap.get(propertyLoginEMail);
    }

    @Override
    public String getPasswort() {
        return propertiesMap.get(propertyLoginPasswort);
    }
}
