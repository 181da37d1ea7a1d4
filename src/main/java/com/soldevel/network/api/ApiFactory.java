/*
 * Each create call builds a new Retrofit on the given base URL, sharing RetrofitFactory's HTTP
 * client and converting JSON with Jackson, and returns the requested service interface.
 */
package com.soldevel.network.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soldevel.network.network.RetrofitFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Makes the Retrofit services on a base URL; JSON fields the entities do not know are skipped.
 */
public class ApiFactory {

    public UserService createUserService(String baseUrl) {
        return create(baseUrl).create(UserService.class);
    }

    public AccountsService createAccountsService(String baseUrl) {
        return create(baseUrl).create(AccountsService.class);
    }

    private Retrofit create(String baseUrl) {
        // Fields the entity classes lack are ignored instead of failing the parse.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Retrofit requires the base URL to end with a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(RetrofitFactory.getHttpClient())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .build();
    }
}
