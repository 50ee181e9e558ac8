package com.prirero.android.activation.emaillogin.success;

import com.prirero.android.models.MeDoc;

import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

/**
 * Keeps an account signed in by e-mail (its address and the token its PIN gave) in the me
 * document, replacing an earlier sign-in of the same address, and saves.
 */
public class StoreEmailAccountFunction implements Function<MeDoc, CompletableSource> {

    private final String email;
    private final String token;

    public StoreEmailAccountFunction(String email, String token) {
        this.email = email;
        this.token = token;
    }

    @Override
    public CompletableSource apply(MeDoc meDoc) {
        synchronized (meDoc) {
            meDoc.getAccounts().put(email, new MeDoc.AccountType(email, token));
        }
        return meDoc.save();
    }
}
