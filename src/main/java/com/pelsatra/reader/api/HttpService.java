package com.pelsatra.reader.api;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Generic calls: the path is given per call, the answer is the body text.
 */
public interface HttpService {

    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @FieldMap Map<String, String> fields);

    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, String> params);
}
