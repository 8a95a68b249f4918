/*
 * Declares getData, which MyRetrofit2 proxies to exchange JSON_AllNotes batches.
 */
package ru.mitabex.mytreenotes.retrofit2;

import j.b_2;
import j.f0.a;
import j.f0.l;

public interface MyRetrofit_Post {
    @l("pj3.php")
    b_2<JSON_AllNotes> getData(@a JSON_AllNotes jsonListNotes);
}
