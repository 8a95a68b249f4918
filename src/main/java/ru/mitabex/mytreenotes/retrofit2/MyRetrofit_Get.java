/*
 * Declares one call that takes a header map and yields a String.
 */
package ru.mitabex.mytreenotes.retrofit2;

import j.b_2;
import j.f0.e_2;
import j.f0.r;

import java.util.Map;

public interface MyRetrofit_Get {
    @e_2("")
    b_2<String> getGET_Request(@r Map<String, String> header);
}
