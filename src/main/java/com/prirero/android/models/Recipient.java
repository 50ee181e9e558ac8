package com.prirero.android.models;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A person a message or a meeting goes to: the id of the person's document and the token it is
 * shown as (the person's name). Equal by id.
 */
public class Recipient implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String token;

    public Recipient(@NonNull String id, @NonNull String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && id.equals(((Recipient) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /** Lists (autocomplete suggestions) show the token. */
    @NonNull
    @Override
    public String toString() {
        return token;
    }
}
