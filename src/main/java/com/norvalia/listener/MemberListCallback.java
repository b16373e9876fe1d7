/*
 * Delivers the loaded list of MemberInfo entries to the caller.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.model.MemberInfo;

public interface MemberListCallback {
    void onMemberList(ArrayList<MemberInfo> members);
}

