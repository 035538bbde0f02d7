/*
 * Looks up UI texts in the texts resource bundle through a Spring message source, and falls back
 * to the key itself when a text is missing. A lazily created shared instance serves static callers
 * such as translateEnum. Instance methods translate keys and arguments, then hand the resulting
 * titles and texts to the message and confirm dialogs or to a new TpqSyncException. Date
 * formatting is a static helper that does not use the bundle.
 */
package com.alrorex.tpq.sync.gui;

import com.alrorex.tpq.sync.backend.exceptions.TpqSyncException;
import com.alrorex.tpq.sync.gui.controls.dialog.ConfirmDialog;
import com.alrorex.tpq.sync.gui.controls.dialog.DialogHelper;
import com.alrorex.tpq.sync.gui.controls.dialog.MessageDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javafx.stage.Stage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class TranslationService {
	private static Log			LOG		= LogFactory.getLog(TranslationService.class);
	/**
	 * Configured once in the constructor. Bundle files are re-read at most every 60 seconds and
	 * decoded as UTF-8. With system-locale fallback off, a locale without its own file resolves
	 * from the base texts file.
	 */
	private MessageSource		messageSource;
	private static TranslationService	instance;

	public TranslationService() {
		messageSource = new ReloadableResourceBundleMessageSource();
		((ReloadableResourceBundleMessageSource) messageSource).setCacheSeconds(60);
		((ReloadableResourceBundleMessageSource) messageSource).setDefaultEncoding("UTF-8");
		((ReloadableResourceBundleMessageSource) messageSource).setFallbackToSystemLocale(false);
		((ReloadableResourceBundleMessageSource) messageSource).setBasename("com/alrorex/tpq/sync/gui/resources/texts");
	}

	/**
	 * Resolves the key for getLocale() and fills args into the text's placeholders. A key with no
	 * entry is logged and returned unchanged, so translate("x.y") with no such entry yields "x.y".
	 */
	public String translate(final String messageKey, final Serializable... args) {
		if (messageSource == null) {
			return messageKey;
		}

		try {
			return messageSource.getMessage(messageKey, args, getLocale());
		} catch (final NoSuchMessageException ex) {
			LOG.error(ex);
			ex.printStackTrace();
			return messageKey;
		}
	}

	/**
	 * Erzeugt eine Exception mit den Übersetzten Fehlertexten
	 * 
	 * @param titleKey
	 * @param messageKey
	 * @param args
	 * @return
	 */
	public TpqSyncException createException(final String titleKey, final String messageKey, final Serializable... args) {
		return new TpqSyncException(translate(titleKey), translate(messageKey, args));
	}

	/**
	 * Returns German whenever the user.language system property is present; the property's value
	 * does not pick the locale.
	 */
	public Locale getLocale() {
		final Locale locale = Locale.GERMAN;
		final String strLocale = System.getProperty("user.language");
		if (strLocale == null) {
			LOG.warn("Systemlocale nicht gefunden");
			return new Locale(strLocale);
		}
		return locale;
	}

	public static String translateEnum(final Enum<?> value) {
		if (value == null) {
			return null;
		}

		final TranslationService ts = TranslationService.getInstance();
		if (ts != null) {
			// The key is built from the enum's simple class name and the constant name, both
			// lowercased. For example, constant FOO_BAR of enum EState gives
			// "enum.estate.foo_bar".
			final String messageKey = "enum." + value.getClass().getSimpleName().toLowerCase() + "." + value.name().toLowerCase();
			return ts.translate(messageKey);
		} else {
			// Without a shared instance, the raw constant name is shown instead of a translation.
			return value.name();
		}

	}

	/**
	 * Creation is lazy and unsynchronized. If the constructor throws, null is returned and
	 * instance stays null, so the next call tries again.
	 */
	public static TranslationService getInstance() {
		if (instance == null) {
			try {
				instance = new TranslationService();
			} catch (final Exception e) {
				return null;
			}
		}
		return instance;
	}

	public void showMessageDialog(final Stage primaryStage, final DialogHelper.IMessageHandler handler, final String title, final String text) {
		MessageDialog.showMessageDialog(primaryStage, title, text, handler);
	}

	/**
	 * Translates both keys and then delegates to the overload that takes finished texts.
	 */
	public void showMessageDialog(final Stage primaryStage, final DialogHelper.IMessageHandler handler, final String titleKey, final String textKey,
			final Serializable... args) {
		showMessageDialog(primaryStage, handler, translate(titleKey), translate(textKey, args));
	}

	public void showConfirmDialog(final Stage primaryStage, final String titleKey, final String textKey, final DialogHelper.IConfirmHandler handler,
			final Serializable... args) {
		ConfirmDialog.showConfirmDialog(primaryStage, translate(titleKey), translate(textKey, args), handler);
	}

	public static String dateformat(final Date date) {
		// A new formatter is made per call because SimpleDateFormat keeps per-instance state. The
		// pattern gives a two-digit day, month and year followed by 24-hour time with seconds.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		return dateFormat.format(date);
	}
}
