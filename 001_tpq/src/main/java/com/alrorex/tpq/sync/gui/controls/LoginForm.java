/*
 * Builds a vertical login form with labelled fields for data room URL, e-mail and password, plus a
 * remember-password checkbox. On request it also adds a remember-login checkbox, and a picker of
 * stored logins when any exist. Every row uses the same fixed widths so labels and fields line up.
 * All texts come from TranslationService, and every field forwards key releases to the one handler
 * the caller supplies. Callers read values through getters, which return null or false for parts
 * that were not created, or tie fields to model properties with the bidirectional bind methods.
 */
package com.alrorex.tpq.sync.gui.controls;

import com.alrorex.tpq.sync.backend.api.IConfigurationApi;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.autocompleteTextfield.AutocompleteTextfield;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class LoginForm extends VBox {


    /**
     * Created only in the stored-login branch; null otherwise.
     */
    private ComboBox<IConfigurationApi> existingLoginDates;
    /**
     * Created only when showExistLoginDates is true; the getter treats null as unchecked.
     */
    private CheckBox cBLoginDatesMerken;

    /**
     * Row geometry: a 145-pixel label, 5 pixels of spacing and a 300-pixel field total 450 inside
     * a 465-pixel row. Centering splits the remaining 15 pixels, giving 7.5 on each side.
     */
    private static final double loginFormWidth = 465;
    private static final int fieldWidth = 300;
    private static final double loginFormLabelWidth = 145;
    private static final double loginFormLabelInputSpacingWidth = 5;

    private TextField textFieldDatenraumUrl;
    private TextField textFieldMail;
    private PasswordField textFieldPasswort;
    private CheckBox cBPasswordMerken;
    
    public LoginForm(EventHandler<? super KeyEvent> keyReleasedListener, boolean showExistLoginDates) {

        
        Map<String, List<IConfigurationApi>> allDatenraumLogins = Collections.emptyMap();
        // The picker row is built only when requested and when at least one stored login exists.
        // The per-URL lists are flattened into one list for the combo box.
        if (showExistLoginDates && allDatenraumLogins.size() > 0) {

            List<IConfigurationApi> logins = new ArrayList<>();
            for (String datenraumUrl : allDatenraumLogins.keySet()) {
                for (IConfigurationApi config : allDatenraumLogins.get(datenraumUrl)) {
                    logins.add(config);
                }
            }


            HBox formWrapper = new HBox();
            formWrapper.setAlignment(Pos.CENTER);
            formWrapper.setSpacing(loginFormLabelInputSpacingWidth);
            formWrapper.setMinWidth(loginFormWidth);
            formWrapper.setMaxWidth(loginFormWidth);

            Label label = new Label("vorhandene Anmeldedaten:");
            label.setAlignment(Pos.CENTER_RIGHT);
            label.setMinWidth(loginFormLabelWidth);
            label.setMaxWidth(loginFormLabelWidth);

            existingLoginDates = new ComboBox<IConfigurationApi>(FXCollections.observableList(logins));
            existingLoginDates.setPromptText(TranslationService.getInstance().translate("tpq.sync.logindatenFormular.prompt.existingLogindaten"));

            existingLoginDates.setMinWidth(fieldWidth);
            existingLoginDates.setMaxWidth(fieldWidth);

            label.setLabelFor(existingLoginDates);

            existingLoginDates.valueProperty().addListener(new ChangeListener<IConfigurationApi>() {
                @Override
                public void changed(ObservableValue<? extends IConfigurationApi> observable,
                        IConfigurationApi oldValue, IConfigurationApi config) {
                    // Clearing the selection fires this listener with null, and that event is
                    // ignored.
                    if (config == null) {
                        return;
                    }

                    // Auswahl zurücksetzen, sobald eines der Felder manuell geändert wird
                    final ChangeListener<String> changeListener = new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue,
                                String newValue) {
                            // Clears the selection only if the same config is still chosen. The
                            // listener then detaches from all three fields, so one manual edit
                            // resets the selection once.
                            if (existingLoginDates.getValue() == config) {
                                existingLoginDates.getSelectionModel().clearSelection();
                            }
                            textFieldDatenraumUrl.textProperty().removeListener(this);
                            textFieldMail.textProperty().removeListener(this);
                            textFieldPasswort.textProperty().removeListener(this);
                        }
                    };

                    // Each field's listener is attached only after that field's setText, so
                    // filling the fields from the chosen config does not itself reset the
                    // selection.
                    textFieldDatenraumUrl.setText(config.getDatenraumUrl());
                    textFieldDatenraumUrl.textProperty().addListener(changeListener);
                    textFieldMail.setText(config.getEmail());
                    textFieldMail.textProperty().addListener(changeListener);
                    textFieldPasswort.setText(config.getPasswort());
                    textFieldPasswort.textProperty().addListener(changeListener);

                    cBPasswordMerken.setSelected(config.isPasswordMerken());
                    // The remember-login checkbox exists only when showExistLoginDates is true.
                    if (cBLoginDatesMerken != null) {
                        cBLoginDatesMerken.setSelected(config.isLoginDatesMerken());
                    }

                }
            });

            VBox.setMargin(formWrapper, new Insets(0, 0, 10, 0));
            formWrapper.getChildren().addAll(label, existingLoginDates);
            getChildren().add(formWrapper);
        }

        // The picker's listener reads these fields only when a selection changes, which happens
        // after the constructor has created them.
        textFieldDatenraumUrl = new TextField();
        textFieldDatenraumUrl.setPromptText(TranslationService.getInstance().translate("tpq.sync.logindatenFormular.prompt.datenraumurl"));
        textFieldDatenraumUrl.setId("textFieldDatenraum");
        textFieldDatenraumUrl.setOnKeyReleased(keyReleasedListener);
        getChildren().add(
                initTextfieldWithLabel(
                        TranslationService.getInstance().translate("tpq.sync.logindatenFormular.label.datenraumurl"),
                        textFieldDatenraumUrl, null));

        // Vertical separators act as small gaps: 10 pixels after the URL row and 5 pixels after
        // the later rows.
        Separator separator = new Separator(Orientation.VERTICAL);
        separator.setPrefHeight(10);
        getChildren().add(separator);

        textFieldMail = new TextField();
        textFieldMail.setId("textFieldMail");
        textFieldMail.setOnKeyReleased(keyReleasedListener);
        getChildren().add(initTextfieldWithLabel(
                TranslationService.getInstance().translate("tpq.sync.logindatenFormular.label.mail"), textFieldMail,
                null));

        separator = new Separator(Orientation.VERTICAL);
        separator.setPrefHeight(5);
        getChildren().add(separator);

        textFieldPasswort = new PasswordField();
        textFieldPasswort.setId("textFieldPasswort");
        textFieldPasswort.setOnKeyReleased(keyReleasedListener);
        getChildren().add(initTextfieldWithLabel(
                TranslationService.getInstance().translate("tpq.sync.logindatenFormular.label.passwort"),
                textFieldPasswort, null));

        separator = new Separator(Orientation.VERTICAL);
        separator.setPrefHeight(5);
        getChildren().add(separator);


        StackPane checkBoxWrapper = new StackPane();
        checkBoxWrapper.setMinWidth(loginFormWidth);
        checkBoxWrapper.setMaxWidth(loginFormWidth);
        checkBoxWrapper.setAlignment(Pos.TOP_LEFT);

        cBPasswordMerken = new CheckBox(TranslationService.getInstance().translate(
                "tpq.sync.logindatenFormular.label.passwortMerken"));

        // A 160-pixel left margin places the checkbox about under the input column: 145 label plus
        // 5 spacing plus the 7.5 centering gap gives 157.5.
        StackPane.setMargin(cBPasswordMerken, new Insets(0, 0, 0, 160));
        checkBoxWrapper.getChildren().add(cBPasswordMerken);
        getChildren().add(checkBoxWrapper);


        // Without this checkbox, isLoginDatesMerken always reports false.
        if (showExistLoginDates == true) {
            cBLoginDatesMerken = new CheckBox(TranslationService.getInstance().translate(
                    "tpq.sync.logindatenFormular.label.logindatenMerken"));
            StackPane.setMargin(cBLoginDatesMerken, new Insets(0, 0, 0, 160));
            checkBoxWrapper.getChildren().add(cBLoginDatesMerken);
            getChildren().add(cBLoginDatesMerken);
        }
    }

    /**
     * Builds one label and field row with the shared widths. With a null textfield the returned
     * row has no children.
     */
    private HBox initTextfieldWithLabel(String labelStr, final TextField textfield,
            final AutocompleteTextfield<String> autocompleteTextfield) {
        HBox formWrapper = new HBox();
        formWrapper.setAlignment(Pos.CENTER);
        formWrapper.setSpacing(loginFormLabelInputSpacingWidth);
        formWrapper.setMinWidth(loginFormWidth);
        formWrapper.setMaxWidth(loginFormWidth);

        Label label = new Label(labelStr);
        label.setAlignment(Pos.CENTER_RIGHT);
        label.setMinWidth(loginFormLabelWidth);
        label.setMaxWidth(loginFormLabelWidth);

        if (textfield != null) {
            textfield.setMinWidth(fieldWidth);
            textfield.setMaxWidth(fieldWidth);
            textfield.getStyleClass().add("tpqInputField");

            label.setLabelFor(textfield);
            formWrapper.getChildren().addAll(label, textfield);
        }

        return formWrapper;
    }

    /**
     * Null-safe getters that return null, or false for the checkboxes, when the control does not
     * exist.
     */
    public String getDatenraumUrl() {
        if(textFieldDatenraumUrl == null) {
            return null;
        }
        return textFieldDatenraumUrl.getText();
    }

    public String getPassword() {
        if(textFieldPasswort == null) {
            return null;
        }
        return textFieldPasswort.getText();
    }

    public String getEMail() {
        if(textFieldMail == null) {
            return null;
        }
        return textFieldMail.getText();
    }

    public boolean isPasswordMerken() {
        if(cBPasswordMerken == null) {
            return false;
        }
        return cBPasswordMerken.isSelected();
    }

    public boolean isLoginDatesMerken() {
        // A disabled checkbox counts as unchecked, whatever its checked state.
        if(cBLoginDatesMerken == null
                || cBLoginDatesMerken.isDisabled()) {
            return false;
        }
        return cBLoginDatesMerken.isSelected();
    }

    /**
     * The constructor always creates these fields, so the setters need no null check.
     */
    public void setDatenraumUrl(String datenraumUrl) {
        textFieldDatenraumUrl.setText(datenraumUrl);
    }

    public void setEMail(String email) {
        textFieldMail.setText(email);

    }

    public void setPasswort(String passwort) {
        textFieldPasswort.setText(passwort);
    }

    public void DatenraumUrlDisabled(boolean disabled) {
        textFieldDatenraumUrl.setDisable(disabled);
    }



    /**
     * Two-way binding: the field takes the property's current value at bind time, and after that
     * each side follows the other.
     */
    public void bindDatenraumUrl(StringProperty datenraumUrlProperty) {
        bind(textFieldDatenraumUrl.textProperty(), datenraumUrlProperty);
    }

    public void bindEMAil(StringProperty eMailProperty) {
        bind(textFieldMail.textProperty(), eMailProperty);
    }

    public void bindPassword(StringProperty passwortProperty) {
        bind(textFieldPasswort.textProperty(), passwortProperty);
    }

    public void bindPasswordMerken(BooleanProperty passwortMerkenProperty) {
        bind(cBPasswordMerken.selectedProperty(), passwortMerkenProperty);
    }

    /**
     * Raw Property types let both String and Boolean properties pass, so a mismatch of value types
     * is not caught at compile time.
     */
    public static void bind(Property property1, Property property2) {
        Bindings.bindBidirectional(property1, property2);
    }

}
