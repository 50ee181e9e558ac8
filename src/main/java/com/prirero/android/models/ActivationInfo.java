package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the activation screens offer, as the activation service describes it: one page per way of
 * activating (code, e-mail, account, third-party login, ...), the footers of the landing page and
 * the texts of the screens. JSON keys are the snake_case forms of the field names
 * (universalAppMode: "universal_app_mode").
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<ActivationType> pages = new ArrayList<>();
    public boolean universalAppMode;
    public boolean publicApp;
    public String publicAppUrl;
    public boolean showFoss;
    public Map<String, Object> i18n = new HashMap<>();
    public Footer leftFooter;
    public Footer rightFooter;

    public ActivationInfo() {
    }

    /**
     * The ways to activate; id is the "type" of an {@link ActivationType} page.
     */
    public enum Type {
        AccountLogin("account_login"),
        PublicLogin("public_login"),
        Standard("standard"),
        ThirdPartyLogin("third_party_login"),
        Sso("sso"),
        StandardPlus("standard_plus"),
        PublicApp("public_app");

        public final String id;

        Type(String id) {
            this.id = id;
        }

        /**
         * Null for an unknown id.
         */
        public static Type fromId(String id) {
            for (Type type : values()) {
                if (type.id.equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * One activation page: its type id and the texts and form it shows. Every text may be null.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivationType implements Serializable {

        private static final long serialVersionUID = 1L;

        public String type;
        public boolean requireLegalConsent;
        public String emailPlaceholder;
        /** Where the page's request goes. */
        public String endpoint;
        public String title;
        public String text;
        public String continueLabel;
        /** Form fields by id. */
        public HashMap<String, Field> form = new HashMap<>();

        public String passwordLabel;
        public String confirmPasswordLabel;
        public String hintPasswordKey;
        public String signUpButtonTitle;

        public String signUpConfirmationTitle;
        public String signUpConfirmationText;
        public String signUpConfirmationOpenEmailButton;
        public String signUpConfirmationSecondaryText;
        public String signUpConfirmationSecondaryButtonTitle;

        public String emailFormCreateTitle;
        public String emailFormUpdateTitle;

        public String confirmationTitle;
        public String confirmationText;
        public String confirmationOpenEmailButton;
        public String confirmationSecondaryText;
        public String confirmationSecondaryButtonTitle;

        public String emailResendDialogTitle;
        public String emailResendDialogMessage;

        public ActivationType() {
        }
    }

    /**
     * A form field. Fields sort by their order.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Field implements Comparable<Field>, Serializable {

        private static final long serialVersionUID = 1L;

        public int order;
        public boolean optional;
        /** A {@link FieldType} name, e.g. "select" or "email". */
        public String type;
        /** The choices of a select field. */
        public List<Value> values = new ArrayList<>();
        public String label;
        public String placeholder;

        public Field() {
        }

        @Override
        public int compareTo(Field other) {
            return Integer.compare(order, other.order);
        }

        public enum FieldType {
            Text, Email, Number, Phone, Password, Select;

            /**
             * Case-insensitive; null or an unknown name gives Text.
             */
            public static FieldType fromString(String type) {
                if (type != null) {
                    for (FieldType value : values()) {
                        if (value.name().equalsIgnoreCase(type)) {
                            return value;
                        }
                    }
                }
                return Text;
            }
        }
    }

    /**
     * A choice of a select field: the identifier sent and the label shown.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Value implements Serializable {

        private static final long serialVersionUID = 1L;

        public String identifier;
        public String label;

        public Value() {
        }

        @Override
        public String toString() {
            // Spinners show toString() of their items.
            return label != null ? label : String.valueOf(identifier);
        }
    }

    /**
     * A footer link of the landing page: an e-mail address or a URL.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Footer implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public FooterType type;
        /** The e-mail address or URL. */
        public String value;

        public Footer() {
        }

        public enum FooterType {
            Email, Url, None;

            /**
             * Case-insensitive; null or an unknown name gives None.
             */
            @JsonCreator
            public static FooterType fromString(String type) {
                if (type != null) {
                    for (FooterType value : values()) {
                        if (value.name().equalsIgnoreCase(type)) {
                            return value;
                        }
                    }
                }
                return None;
            }
        }
    }
}
