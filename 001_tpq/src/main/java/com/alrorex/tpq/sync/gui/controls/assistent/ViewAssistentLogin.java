/*
 * Login step: the ANMELDEN caption from EAssistentUploaderView appears as a plain info label with
 * no extra caption. A LoginForm follows, and the getters read its entered values back by
 * delegating to the form.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.sync.gui.controls.LoginForm;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.EAssistentUploaderView;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.input.KeyEvent;

/**
 * View für den Assistent, um den Benutzer mit seinen Zugangsdaten zu authentifizieren.
 * 
 */
public class ViewAssistentLogin extends AbstractAssistentView {

	private LoginForm loginForm;

	public ViewAssistentLogin(EventHandler<? super KeyEvent> keyReleasedListener, boolean showExistLoginDates) {
		super(EAssistentUploaderView.ANMELDEN.getCaption(), null, false, null);

		// The key listener and the showExistLoginDates flag are handed to the form unchanged.
		loginForm = new LoginForm(keyReleasedListener, showExistLoginDates);
		loginForm.setAlignment(Pos.CENTER);

		this.getChildren().add(loginForm);
	}
	
	public boolean isPasswordMerken()
	{
		return loginForm.isPasswordMerken();
	}
	
	public String getPassword()
	{
		return loginForm.getPassword();
	}
	
	public String getDatenraumUrl()
	{
		return loginForm.getDatenraumUrl();
	}
	
	public String getEMail()
	{
		return loginForm.getEMail();
	}

}
