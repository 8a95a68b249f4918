/*
 * Retrofit endpoints: both calls POST a SyncPayload as the JSON body to the same path and parse
 * the reply as a SyncPayload.
 */
package ru.mitabex.mytreenotes.cloud;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CloudApi {

    @POST("pj2.php")
    Call<SyncPayload> sync(@Body SyncPayload req);

    @POST("pj2.php")
    Call<SyncPayload> requestNotes(@Body SyncPayload req);
}
