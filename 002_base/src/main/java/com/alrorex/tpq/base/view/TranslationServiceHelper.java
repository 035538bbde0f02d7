package com.alrorex.tpq.base.view;

import com.alrorex.tpq.base.api.TpqException;

import java.io.Serializable;

/**
 * Static access to an ITranslationService provided by a Factory.<br>
 * <br>
 * A Factory object should be set by the context via
 * <code>setFactory</code>; without one, keys and enum names are
 * returned untranslated.
 */
public class TranslationServiceHelper {
	public interface Factory {
		public ITranslationService getTranslationService();
	}
	
	/**
	 * Shared by every caller of the class. The last setFactory call wins, and null brings back the
	 * fallbacks.
	 */
	protected static Factory factory;

	public static void setFactory(Factory aFactory) {
		TranslationServiceHelper.factory = aFactory;
	}

	/**
	 * @param aKey the key to be translated
	 * @param aArgs optional arguments
	 * @return translated text or Key, in case no translation service is available
	 */
	public static String translate(String aKey, Serializable... aArgs) {
		if (factory == null) {
			return aKey;
		}
		// The factory is asked on every call, so the service may differ between calls or be null.
		ITranslationService tranService = factory.getTranslationService();
		if (tranService == null) {
			return aKey;
		}
		return tranService.translate(aKey, aArgs);
	}
	
	public static String formatDate(String formatKey, Object dateObject) {
		// Unlike translate, there is no key fallback here: without a factory or service the result
		// is an empty string.
		if (factory == null) {
			// should never happen
			return "";
		}

		ITranslationService tranService = factory.getTranslationService();
		if (tranService == null) {
			// should never happen
			return "";
		}
		return tranService.formatDate(formatKey, dateObject);
	}

	public static String translateEnum(Enum<?> aEnumValue) {
		if (factory == null) {
			// Falls back to the constant's name. A null enum value throws NullPointerException
			// here.
			return aEnumValue.name();
		}
		ITranslationService tranService = factory.getTranslationService();
		if (tranService == null) {
			return aEnumValue.name();
		}
		return tranService.translateEnum(aEnumValue);
	}

	/**
	 * @param aKey the key for the exception message
	 * @param aArgs optional arguments
	 * @return TpqException with message key (not calculated)
	 */
	public static TpqException createException(String aKey, Serializable... aArgs) {
		if (factory == null) {
			// The message is null in this fallback, so only the key and args identify the error.
			return new TpqException(null, aKey, aArgs);
		}
		ITranslationService tranService = factory.getTranslationService();
		if (tranService == null) {
			return new TpqException(null, aKey, aArgs);
		}
		return tranService.createException(aKey, aArgs);
	}
}
