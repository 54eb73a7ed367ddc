package com.weltano.client.android.weltano.user;

import app.security.ApiClient;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;

/**
 * Reads and updates the signed-in user's profile. Pass the bare access token; the "Bearer "
 * prefix is added here.
 */
public class UserApi extends ApiClient {

    private final UserService userService;

    public UserApi() {
        super();
        userService = retrofit.create(UserService.class);
    }

    public Call<User> getUser(String token) {
        return userService.getUser("Bearer " + token);
    }

    /**
     * Only the fields set on user are changed.
     */
    public Call<User> updateUser(String token, User user) {
        return userService.updateUser("Bearer " + token, user);
    }

    interface UserService {

        @GET("user")
        Call<User> getUser(@Header("Authorization") String auth);

        @PUT("user")
        Call<User> updateUser(@Header("Authorization") String auth, @Body User user);
    }
}
