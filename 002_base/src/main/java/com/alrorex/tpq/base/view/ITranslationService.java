/*
 * Declares the translation service that TranslationServiceHelper forwards to once its factory
 * supplies one, covering message keys with arguments, enum values, dates and exceptions.
 */
package com.alrorex.tpq.base.view;

import com.alrorex.tpq.base.api.TpqException;

import java.io.Serializable;
import java.util.Locale;

public interface ITranslationService {
	public String translate(String aKey, Serializable... aArgs);
	public String translateEnum(Enum<?> aEnumValue);
	public Locale getLocale();
	public String formatDate(String aKey, Object aDate);
	public TpqException createException(String aKey, Serializable... aArgs);
}
