/*
 * Builds JSON queries with Gson and passes each to ProfileImpl.getMdvrParam along with a fresh
 * 240000-byte output buffer. The results go out through two LiveData fields that a dialog fragment
 * observes. getConfig posts the decoded, trimmed reply text. setConfig sends a nested query and
 * posts 0 once the reply is decoded. Both calls run on the caller's thread, and postValue hands
 * each result to observers on the main thread.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.google.gson.Gson;
import com.valrivio.mdvr.direct.biz.ProfileImpl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class DebugSetupViewModel  extends AndroidViewModel {

    ProfileImpl mProfile;
    /**
     * Carries the reply text from getConfig to observers.
     */
    MutableLiveData<String> livedata_getDebugConfig;
    /**
     * Receives only the value 0, posted by setConfig after its reply has been decoded.
     */
    MutableLiveData<Integer> livedata_setDebugConfig;

    public DebugSetupViewModel(Application app) {
        super(app);
        mProfile = new ProfileImpl();
        livedata_getDebugConfig = new MutableLiveData<>();
        livedata_setDebugConfig = new MutableLiveData<>();
    }

    public void getConfig() {
        HashMap mdvrmap = new HashMap();
        HashMap ipcmap = new HashMap();

        mdvrmap.put("MDVR","?");
        // With the single entry this serialises to {"MDVR":"?"}.
        String gson = new Gson().toJson(mdvrmap);
        Long pLenni = 240000L;
        byte[] json_out = new byte[240000];
        Long plLenOut = 0L;
        mProfile.getMdvrParam(gson,
                json_out,
                pLenni,
                plLenOut);
        try {
            // The whole 240000-byte buffer is decoded because pLenni is passed by value and stays
            // 240000; trim drops the unused zero bytes after the reply.
            String out = new String(json_out,0,pLenni.intValue(), "utf-8").trim();
            Log.e("debug","getConfig: result = " + out );
            livedata_getDebugConfig.postValue(out);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    public void setConfig() {
        HashMap mdvrmap = new HashMap();
        HashMap ipcmap = new HashMap();

        ipcmap.put("IPCCTR","?");
        // Nesting the inner map gives the query {"MDVR":{"IPCCTR":"?"}}.
        mdvrmap.put("MDVR", ipcmap);
        String gson = new Gson().toJson(mdvrmap);
        Long pLenni = 240000L;
        byte[] json_out = new byte[240000];
        Long plLenOut = 0L;
        mProfile.getMdvrParam(gson,
                json_out,
                pLenni,
                plLenOut);
        try {
            // Unlike getConfig, the text is not trimmed and is only logged; the posted value does
            // not depend on the reply.
            String out = new String(json_out,0,pLenni.intValue(), "utf-8");
            Log.e("debug","getConfig: result = " + out );
            livedata_setDebugConfig.postValue(0);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
