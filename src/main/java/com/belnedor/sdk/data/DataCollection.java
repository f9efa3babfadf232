/*
 * Gathers the SDK's basic runtime information around one Context. The service, mobile and client
 * info objects are created on first use and then reused. The aid is cached in memory and kept in
 * sync with UserData, while properties info is rebuilt from UserData on every get. Game info has
 * no lazy creation and stays null until setmGameInfo is called.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.base.info.ClientInfo;
import com.belnedor.sdk.base.info.GameInfo;
import com.belnedor.sdk.base.info.MobileInfo;
import com.belnedor.sdk.base.info.ServiceInfo;
import com.belnedor.sdk.util.TextUtil;

/***
 * sdk基本信息收集的类
 */
public class DataCollection {

    /**
     * Every info object and every UserData call receives this same context.
     */
    private Context mContext;

    private String mAid;

    private ServiceInfo serviceInfo = null;

    private MobileInfo mobileInfo = null;

    private ClientInfo clientInfo = null;

    private GameInfo mGameInfo = null;

    public DataCollection(Context context) {
        mContext = context;
    }

    public Context Context() {
        return mContext;
    }

    public String getmAid() {

        // Storage is only read while the cache is empty, so if nothing is stored the cache stays
        // empty and the next call reads storage again.
        if (TextUtil.isEmpty(mAid)) {
            mAid = UserData.getAid(mContext);
        }
        return mAid;
    }

    public void setmAid(String mAid) {
        // An empty or null aid is ignored completely: it is not saved, and it does not clear the
        // cached or stored value.
        if (!TextUtil.isEmpty(mAid)) {
            UserData.saveAid(mContext, mAid);
            this.mAid = mAid;
        }


    }

    public ServiceInfo getServiceInfo() {
        // The object is created on first use. A setter that passes null makes the next get build a
        // fresh one from the context.
        if (serviceInfo == null) {
            serviceInfo = new ServiceInfo(mContext);
        }
        return serviceInfo;
    }

    public void setServerInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public MobileInfo getMobileInfo() {
        if (mobileInfo == null) {
            mobileInfo = new MobileInfo(mContext);
        }
        return mobileInfo;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public ClientInfo getClientInfo() {
        if (clientInfo == null) {
            clientInfo = new ClientInfo(mContext);
        }
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public GameInfo getmGameInfo() {
        return mGameInfo;
    }

    public void setmGameInfo(GameInfo aGameInfo) {
        this.mGameInfo = aGameInfo;
    }

    public PropertiesInfo getPropertiesInfo() {

        // A new object is filled from UserData on each call, so changes to it are lost unless it
        // is passed back to setPropertiesInfo.
        PropertiesInfo _prop = new PropertiesInfo(mContext);

        UserData.getPropertiesInfo(mContext, _prop);

        return _prop;
    }

    public void setPropertiesInfo(PropertiesInfo propertiesInfo) {
        UserData.putPropertiesInfo(mContext, propertiesInfo);
    }
}
