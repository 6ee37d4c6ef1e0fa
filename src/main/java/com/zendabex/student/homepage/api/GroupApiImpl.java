/*
 * Carries out each group operation as an HTTP call through MyHttpUtils against Constants.BaseUrl.
 * Each path is built by concatenating the group id or invite code as given. Every method wraps the
 * caller's listener in an anonymous listener. That wrapper passes the raw response string to
 * onSuccess and the ErrorResult to onFail unchanged, so parsing and success checks are left to the
 * caller. No state is kept between calls.
 */
package com.zendabex.student.homepage.api;

import android.content.Context;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

import org.json.JSONObject;

public class GroupApiImpl implements GroupApi {
    @Override
    public void getGroupInfo(Context context, String groupId, OnRequestListener<String> listener) {
        // GETs /v1/groups/{groupId} with an empty body string. The id is inserted without
        // encoding, so it must already be usable as a path segment.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/groups/" + groupId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    @Override
    public void getGroupRank(Context context, String groupId, OnRequestListener<String> listener) {
        // Uses the same group path with /rank appended.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/groups/" + groupId + "/rank", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    @Override
    public void quitGroup(Context context, String action, String groupId, OnRequestListener<String> listener) {
        // The body is built by hand as a one-field JSON object. JSONObject.quote escapes the
        // action and wraps it in quotes, so an action of quit gives the body {"action":"quit"}.
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/groups/" + groupId + "/quit", "{\"action\":" + JSONObject.quote(action) + "}", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    @Override
    public void joinGroup(Context context, String groupId, OnRequestListener<String> listener) {
        // POSTs to the bare group path with an empty body. Only the HTTP method separates this
        // from getGroupInfo, which GETs the same URL.
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/groups/" + groupId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    @Override
    public void getUserGroups(Context context, OnRequestListener<String> listener) {
        // Uses the requestGet overload that takes a boolean and fixes it to false.
        // getUserGroupsWithCache hits the same URL and lets the caller choose that flag.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/users/groups", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    @Override
    public void getGroupByInviteCode(Context context, String inviteCode, OnRequestListener<String> listener) {
        // Looks the group up under /v1/groups/ic/ followed by the invite code, concatenated as
        // given.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/groups/ic/" + inviteCode, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }

    @Override
    public void getUserGroupsWithCache(Context context, boolean isCache, OnRequestListener<String> listener) {
        // Matches getUserGroups except that isCache is passed through to MyHttpUtils instead of
        // being fixed to false.
        MyHttpUtils.requestGet(context, isCache,Constants.BaseUrl + "/v1/users/groups", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }
}
