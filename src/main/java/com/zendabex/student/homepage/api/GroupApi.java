/*
 * Declares the asynchronous group operations: reading a group's details and ranking, joining or
 * quitting a group, finding one by invite code, and listing the current user's groups. Every
 * method returns nothing and reports its outcome only through the listener it is given.
 */
package com.zendabex.student.homepage.api;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

public interface GroupApi {
    void getGroupInfo(Context context, String groupId, OnRequestListener<String> listener);

    void getGroupRank(Context context,String groupId,OnRequestListener<String> listener);

    void quitGroup(Context context,String action,String groupId, OnRequestListener<String> listener);

    void joinGroup(Context context, String groupId, OnRequestListener<String> listener);

    void getUserGroups(Context context, OnRequestListener<String> listener);

    void getGroupByInviteCode(Context context, String inviteCode, OnRequestListener<String> listener);

    void getUserGroupsWithCache(Context context,boolean isCache, OnRequestListener<String> listener);
}
