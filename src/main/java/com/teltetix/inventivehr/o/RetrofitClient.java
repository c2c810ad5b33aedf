package com.teltetix.inventivehr.o;

import android.content.Context;

import d.c.d.f_2;
import d.c.d.g_2;

import f.x;

import i.s;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {
    private static s retrofit;

    /**
     * Builds a new client on every call and overwrites the static field, so each caller gets its
     * own TaskApi instance.
     */
    public static TaskApi getTaskApi(Context sContext) {
        x.b_2 httpClient = new x.b_2().c(60L, TimeUnit.SECONDS).b(60L, TimeUnit.SECONDS);
        x okHttpClient = httpClient.a();


        f_2 gson = new g_2().c().b() ;

        // The base URL ends in "/" so the relative paths in TaskApi, such as
        // "Manage_Task/SaveTask", are appended after "api/".
        retrofit = new s.b_2()
                .b("https://tasks.example/pms/api/")
                .f(okHttpClient)
                .a(i.v.a.a.f(gson))
                .d();


        return retrofit.b(TaskApi.class);
    }
}
