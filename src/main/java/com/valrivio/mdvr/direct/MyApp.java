/*
 * Serves as the Application subclass and holds app-wide state for the process. It keeps a static
 * reference to itself and to the application context. It also fronts a set of login and device
 * settings stored in SharedPreferences through SharedPreferencesUtil. Most settings are cached in
 * a field: the getter fills the field lazily from the store while it is unset, and the setter
 * writes both the field and the store. A few flags live only in memory. onCreate must run first,
 * because it initialises SharedPreferencesUtil and sets the instance that newInstance() returns.
 */
package com.valrivio.mdvr.direct;

import android.app.Application;
import android.content.Context;

import com.valrivio.mdvr.direct.util.SharedPreferencesUtil;
import com.valrivio.mdvr.direct.video.preview.entity.RecordStatusEntity;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
	final private static String TAG="MyApp";
    public static final boolean isDebug = false;
    public static final boolean isDump = false;
    /**
     * Assigned in onCreate, so newInstance() returns null until the framework has created the
     * application.
     */
    private static MyApp me = null;
    /**
     * Application context captured in onCreate and handed out by getContextObject().
     */
    private static Context context;
    /**
     * Kept only in memory because its setter does not persist it, so it starts at 0 in each new
     * process.
     */
    private int enableChannel = 0x0;
    /**
     * Memory-only like enableChannel, defaulting to true until setWifi changes it.
     */
    private boolean isWifi = true;

    /**
     * Marker for no upgrade task, used both as the unloaded value of mCP4UpgradeTaskId and as the
     * default when no task id is stored.
     */
    public static int NO_TASK = -1;

    /**
     * Returns the instance registered in onCreate and never creates one.
     */
    static public MyApp newInstance() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Captured before anything else so getContextObject() has a value from the first callback
        // on.
        context = getApplicationContext();
    	LogManager.d(TAG, "onCreate()");
    	me = this;

        LogManager.isDebug = true;
        // Runs here so the store is initialised before any getter below calls
        // SharedPreferencesUtil.getInstance().
        SharedPreferencesUtil.initSharedPreference(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    	LogManager.d(TAG, "onTerminate()");
    }

    //不要在 UI 直接访问数据，一律走 get/set Function，这两个 Function 会读取 SharedPreference

    private String userName;
    /**
     * Treats a null or empty field as not yet loaded and reads APP_USER_NAME from the store; once
     * a non-empty value is cached, later calls return it without reading. Every String setting
     * below follows this pattern with its own key.
     */
    public String getUserName(){
        if(this.userName==null|| this.userName.equals("")) {
            //读取 SharedPreference
            this.userName = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_USER_NAME);
        }
        return this.userName;
    }
    /**
     * Updates the cache and the store together, so the next getter call returns name directly;
     * passing null or an empty string leaves the getter reading the store on every call.
     */
    public void setUserName(String name){
        this.userName = name;
        //写进 SharedPreference
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_USER_NAME, userName);
    }

    private String password;
    public String getPassword(){
        if(this.password==null|| this.password.equals("")) {
            this.password = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_PASSWORD);
        }
        return this.password;
    }
    public void setPassword(String pw){
        this.password = pw;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_PASSWORD, this.password);
    }

    private String ip;
    public String getIp(){
        if(this.ip==null|| this.ip.equals("")) {
            this.ip = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_IP);
        }
        return this.ip;
    }
    public void setIp(String ip){
        this.ip = ip;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_IP, this.ip);
    }

    public boolean isWifi() { return isWifi; }
    public void setWifi(boolean wifi) { isWifi = wifi; }

    private int port;
    /**
     * An int field of 0 counts as unloaded, so a stored 0 is read again on each call while a
     * nonzero value is cached after the first read. The other int settings use the same rule,
     * except the upgrade task id, which uses NO_TASK instead.
     */
    public int getPort(){
        if(0==this.port) {
            this.port = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_PORT);
        }
        return this.port;
    }
    /**
     * Writes the cache and the store; setting 0 returns the getter to reading the store on each
     * call.
     */
    public void setPort(int port){
        this.port = port;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_PORT, this.port);
    }

    private int webPort;
    public int getWebPort(){
        if(0==this.webPort) {
            this.webPort = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_WEB_PORT);
        }
        return this.webPort;
    }
    public void setWebPort(int port){
        this.webPort = port;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_WEB_PORT, this.webPort);
    }

    private int devClass;
    public int getDevClass(){
        if(0==this.devClass) {
            this.devClass = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_DEV_CLASS);
        }
        return this.devClass;
    }
    public void setDevClass(int devClass){
        this.devClass = devClass;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_DEV_CLASS, this.devClass);
    }

    private int channel;
    public int getChannel(){
        if(0==this.channel) {
            this.channel = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_CHANNEL);
        }
        return this.channel;
    }
    public void setChannel(int channel){
        this.channel = channel;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_CHANNEL, this.channel);
    }

    /**
     * Returns the in-memory value last passed to setChneelEnable, or 0 if it has not been called
     * in this process.
     */
    public int getChannelEnable(){
        return enableChannel;
    }

    public void setChneelEnable(int enableChannel){
        this.enableChannel = enableChannel;
    }

	private String macAddress;
	public String getMacAddress(){
		if(this.macAddress==null|| this.macAddress.equals("")) {
            this.macAddress = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_MAC_ADDRESS);
        }
		return this.macAddress;
	}
	public void setMacAddress(String macAddress){
		// Logs the new value before it is cached and stored.
		LogManager.d(TAG,"macAddress : "+macAddress);
		this.macAddress = macAddress;
		SharedPreferencesUtil.getInstance().setSharedStringValue(APP_MAC_ADDRESS,this.macAddress);
	}
    //Login info
    private String essid;
    public String getEssid(){
        if(this.essid==null|| this.essid.equals("")) {
            this.essid = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_ESSID);
        }
        return this.essid;
    }
    public void setEssid(String essid){
        this.essid = essid;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_ESSID,this.essid);
    }
    private int auth;
    public int getAuth(){
        if(0==this.auth) {
            this.auth = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_AUTH);
        }
        return this.auth;
    }
    public void setAuth(int auth){
        this.auth = auth;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_AUTH, this.auth);
    }

    /**
     * Goes through getAuth(), so an unloaded value is fetched first. Only 1 and 2 return true:
     * auth 2 gives true, while auth 3 or the unloaded 0 gives false.
     */
    public boolean isAdmin(){
        if(getAuth()==1 || getAuth() ==2){
            return true;
        }else{
            return false;
        }
    }
    private String companyName;
    public String getCompanyName(){
        if(this.companyName==null|| this.companyName.equals("")) {
            this.companyName = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_COMPANY_NAME);
        }
        return this.companyName;
    }
    public void setCompanyName(String companyName){
        this.companyName = companyName;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_COMPANY_NAME,this.companyName);
    }

    private String vehicleNumber;
    public String getVehicleNumber(){
        if(this.vehicleNumber==null|| this.vehicleNumber.equals("")) {
            this.vehicleNumber = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_VEHICLE_NUMBER);
        }
        return this.vehicleNumber;
    }
    public void setVehicleNumber(String vehicleNumber){
        this.vehicleNumber = vehicleNumber;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_VEHICLE_NUMBER,this.vehicleNumber);
    }
    private String deviceModel;
    public String getDeviceModel(){
        if(this.deviceModel==null|| this.deviceModel.equals("")) {
            this.deviceModel = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_DEVICE_MODEL);
        }
        return this.deviceModel;
    }
    public void setDeviceModel(String deviceModel){
        this.deviceModel = deviceModel;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_DEVICE_MODEL,this.deviceModel);
    }
    private String capabilities;
    public String getCapabilities(){
        if(this.capabilities==null|| this.capabilities.equals("")) {
            this.capabilities = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_CAPABILITIES);
        }
        return this.capabilities;
    }
    public void setCapabilities(String capabilities){
        this.capabilities = capabilities;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_CAPABILITIES,this.capabilities);
    }

    private String wifipassword;
    public String getWifipassword(){
        if(this.wifipassword==null|| this.wifipassword.equals("")) {
            this.wifipassword = SharedPreferencesUtil.getInstance().getSharedStringValue(APP_WIFI_PASSWORD);
        }
        return this.wifipassword;
    }
    public void setWifipassword(String wifipassword){
        this.wifipassword = wifipassword;
        SharedPreferencesUtil.getInstance().setSharedStringValue(APP_WIFI_PASSWORD,this.wifipassword);
    }
    private int mDeviceMainType;
    private int mDeviceSubType;

    public int getDeviceMainType() {
        if(mDeviceMainType == 0) {
            mDeviceMainType = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_DEVICE_MAIN_TYPE);
        }
        return mDeviceMainType;
    }

    public void setDeviceMainType(int deviceMainType) {
        this.mDeviceMainType = deviceMainType;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_DEVICE_MAIN_TYPE, this.mDeviceMainType);
    }

    public int getDeviceSubType() {
        if(mDeviceSubType == 0) {
            mDeviceSubType = SharedPreferencesUtil.getInstance().getSharedIntValue(APP_DEVICE_SUB_TYPE);
        }
        return mDeviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.mDeviceSubType = deviceSubType;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_DEVICE_SUB_TYPE, this.mDeviceSubType);
    }

    /**
     * Starts at NO_TASK so that the first getter call reads the store.
     */
    private int mCP4UpgradeTaskId = NO_TASK;

    public int getCP4UpgradeTaskId() {
        if(mCP4UpgradeTaskId == NO_TASK) {
            // Reads with an explicit NO_TASK default, so a missing key yields -1; because -1 is
            // also the unloaded marker, the store is read again on each call until a real id is
            // saved.
            mCP4UpgradeTaskId = SharedPreferencesUtil.getInstance().getSharedPref().getInt(APP_CP4_UPGRADE_TASK_ID, NO_TASK);
        }
        return mCP4UpgradeTaskId;
    }

    /**
     * Saving NO_TASK stores -1, which the getter then reads back as no task.
     */
    public void setCP4UpgradeTaskId(int mCP4UpgradeTaskId) {
        this.mCP4UpgradeTaskId = mCP4UpgradeTaskId;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_CP4_UPGRADE_TASK_ID, this.mCP4UpgradeTaskId);
    }

    private RecordStatusEntity recordStatusEntity;
    /**
     * Builds a new entity from the four stored ints on every call and overwrites the field, so
     * each call returns a separate object that reflects the store at that moment.
     */
    public RecordStatusEntity getRecordStatusEntity() {
        recordStatusEntity = new RecordStatusEntity();
        recordStatusEntity.setRev(SharedPreferencesUtil.getInstance().getSharedIntValue(APP_RECORD_STATUS_ENTITY_REV));
        recordStatusEntity.setRes(SharedPreferencesUtil.getInstance().getSharedIntValue(APP_RECORD_STATUS_ENTITY_RES));
        recordStatusEntity.setMt(SharedPreferencesUtil.getInstance().getSharedIntValue(APP_RECORD_STATUS_ENTITY_MT));
        recordStatusEntity.setSt(SharedPreferencesUtil.getInstance().getSharedIntValue(APP_RECORD_STATUS_ENTITY_ST));
        return recordStatusEntity;
    }

    /**
     * Stores res OR remi and st OR mit, so remi and mit are not kept separately. For example, res
     * 0x1 with remi 0x4 is stored as 0x5 and comes back from getRecordStatusEntity as res 0x5. The
     * argument must not be null.
     */
    public void setRecordStatusEntity(RecordStatusEntity recordStatusEntity) {
        this.recordStatusEntity = recordStatusEntity;
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_RECORD_STATUS_ENTITY_REV, this.recordStatusEntity.getRev());
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_RECORD_STATUS_ENTITY_RES, this.recordStatusEntity.getRes() | this.recordStatusEntity.getRemi());
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_RECORD_STATUS_ENTITY_MT, this.recordStatusEntity.getMt());
        SharedPreferencesUtil.getInstance().setSharedIntValue(APP_RECORD_STATUS_ENTITY_ST, this.recordStatusEntity.getSt() | this.recordStatusEntity.getMit());
    }

    private String[] mIOName;

    /**
     * A null or zero-length array counts as unloaded, and the stored list is copied in order into
     * a new array of the same size. When the store holds no names the result is an empty array,
     * and the next call reads again.
     */
    public String[] getmIOName() {
        if(mIOName == null || mIOName.length ==0 ){
            List<String> mList = SharedPreferencesUtil.getInstance().getCommonList(APP_IO_NAME);
            mIOName = new String[mList.size()];
            for(int i =0; i<mList.size();i++){
                mIOName[i] = mList.get(i);
            }
        }
        return mIOName;
    }

    /**
     * Caches the given array itself and stores its elements in order as a list; a null array
     * throws NullPointerException at the loop.
     */
    public void setmIOName(String[] mIOName) {
        this.mIOName = mIOName;
        List<String> mIONames = new ArrayList<String>();
        for(int i = 0;i<mIOName.length;i++){
            mIONames.add(mIOName[i]);
        }
        SharedPreferencesUtil.getInstance().putCommonList(APP_IO_NAME,mIONames);
    }

    private String[] mIOShortName;

    /**
     * Same loading rule as getmIOName, but under APP_IO_SHORT_NAME.
     */
    public String[] getmIOShortName() {
        if(mIOShortName == null || mIOShortName.length ==0) {
            List<String> mList = SharedPreferencesUtil.getInstance().getCommonList(APP_IO_SHORT_NAME);
            mIOShortName = new String[mList.size()];
            for(int i =0; i<mList.size();i++){
                mIOShortName[i] = mList.get(i);
            }
        }
        return mIOShortName;
    }

    /**
     * Same as setmIOName for the short names; a null array throws at the loop.
     */
    public void setmIOShortName(String[] mIOShortName) {
        this.mIOShortName = mIOShortName;
        List<String> mIONames = new ArrayList<String>();
        for(int i = 0;i<mIOShortName.length;i++){
            mIONames.add(mIOShortName[i]);
        }
        SharedPreferencesUtil.getInstance().putCommonList(APP_IO_SHORT_NAME,mIONames);
    }

    private boolean isHasBackupTask=false;
    /**
     * Reads the store on every call and overwrites the field, so the field never decides the
     * result.
     */
    public boolean isHasBackupTask() {
        isHasBackupTask = SharedPreferencesUtil.getInstance().getSharedBooleanValue(APP_IS_HAS_BACKUP_TASK);
        return isHasBackupTask;
    }

    /**
     * Logs the new value, then caches and stores it.
     */
    public void setHasBackupTask(boolean hasBackupTask) {
        LogManager.d(TAG,"setHasBackupTask("+hasBackupTask+")");
        this.isHasBackupTask = hasBackupTask;
        SharedPreferencesUtil.getInstance().setSharedBooleanValue(APP_IS_HAS_BACKUP_TASK,isHasBackupTask);
    }

    /**
     * Returns the context captured in onCreate, or null before onCreate has run.
     */
    public Context getContextObject(){
        return context;
    }

    /*
        只有再 Login 後的 function 需要加入此
     */
    private String APP_USER_NAME = "APP_USER_NAME";
    private String APP_PASSWORD = "APP_PASSWORD";
    private String APP_IP = "APP_IP";
    private String APP_PORT = "APP_PORT";
    private String APP_WEB_PORT ="APP_WEB_PORT";
    private String APP_DEV_CLASS ="APP_DEV_CLASS";
    private String APP_CHANNEL ="APP_CHANNEL";
    private String APP_MAC_ADDRESS = "APP_MAC_ADDRESS";
    private String APP_ESSID = "APP_ESSID";
    private String APP_AUTH = "APP_AUTH";
    private String APP_COMPANY_NAME ="APP_COMPANY_NAME";
    private String APP_VEHICLE_NUMBER = "APP_VEHICLE_NUMBER";
    private String APP_DEVICE_MODEL = "APP_DEVICE_MODEL";
    private String APP_CAPABILITIES = "APP_CAPABILITIES";
    private String APP_WIFI_PASSWORD = "APP_WIFI_PASSWORD";
    private String APP_DEVICE_MAIN_TYPE = "APP_DEVICE_MAIN_TYPE";
    private String APP_DEVICE_SUB_TYPE = "APP_DEVICE_SUB_TYPE";
    private String APP_CP4_UPGRADE_TASK_ID = "APP_CP4_UPGRADE_TASK_ID";

    /**
     * The four ints of the record status entity each have their own key, and getRecordStatusEntity
     * and setRecordStatusEntity must use them in matching pairs.
     */
    private String APP_RECORD_STATUS_ENTITY_REV = "APP_RECORD_STATUS_ENTITY_REV";
    private String APP_RECORD_STATUS_ENTITY_RES = "APP_RECORD_STATUS_ENTITY_RES";
    private String APP_RECORD_STATUS_ENTITY_MT = "APP_RECORD_STATUS_ENTITY_MT";
    private String APP_RECORD_STATUS_ENTITY_ST = "APP_RECORD_STATUS_ENTITY_ST";
    private String APP_IO_NAME = "APP_IO_NAME";
    private String APP_IO_SHORT_NAME = "APP_IO_SHORT_NAME";
    private String APP_IS_HAS_BACKUP_TASK = "APP_IS_HAS_BACKUP_TASK";

    //clears all values stored under the keys above
    public void clearAllAPPSharedPrefrece(){
        // Every key declared above is removed here; a newly persisted setting needs its key added
        // to this list or it survives the clear.
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_USER_NAME);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_PASSWORD);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_IP);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_PORT);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_WEB_PORT);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_DEV_CLASS);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_CHANNEL);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_MAC_ADDRESS);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_ESSID);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_AUTH);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_COMPANY_NAME);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_VEHICLE_NUMBER);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_DEVICE_MODEL);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_CAPABILITIES);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_WIFI_PASSWORD);

        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_DEVICE_MAIN_TYPE);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_DEVICE_SUB_TYPE);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_CP4_UPGRADE_TASK_ID);


        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_RECORD_STATUS_ENTITY_REV);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_RECORD_STATUS_ENTITY_RES);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_RECORD_STATUS_ENTITY_MT);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_RECORD_STATUS_ENTITY_ST);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_IO_NAME);
        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_IO_SHORT_NAME);

        SharedPreferencesUtil.getInstance().removeSharedPreference(APP_IS_HAS_BACKUP_TASK);

        // Resets each cached field to its unloaded marker (null, 0, or NO_TASK for the task id) so
        // the lazy getters reread the cleared store instead of returning old values. The backup
        // flag and the record status need no reset, because their getters read the store on every
        // call.
        userName = null; password = null; ip = null; macAddress = null; essid = null;
        companyName = null; vehicleNumber = null; deviceModel = null; capabilities = null; wifipassword = null;
        port = 0; webPort = 0; devClass = 0; channel = 0; auth = 0; mDeviceMainType = 0; mDeviceSubType = 0;
        mCP4UpgradeTaskId = NO_TASK; mIOName = null; mIOShortName = null;
    }

    /**
     * Memory-only flag that starts false in each process and is not touched by
     * clearAllAPPSharedPrefrece.
     */
    private boolean isInstallerMode = false;

    public boolean isInstallerMode() {
        return isInstallerMode;
    }

    public void setInstallerMode(boolean installerMode) {
        isInstallerMode = installerMode;
    }

    /**
     * Memory-only flag with the same lifetime as isInstallerMode.
     */
    private boolean isNewFileSystem = false;

    public boolean isNewFileSystem() {
        return isNewFileSystem;
    }

    public void setNewFileSystem(boolean newFileSystem) {
        isNewFileSystem = newFileSystem;
    }

    /**
     * Memory-only flag, false until setIsNewPlatform changes it.
     */
    private boolean isNewPlatform = false;

    public void setIsNewPlatform(boolean newPlatform) {
        isNewPlatform = newPlatform;
    }

    public boolean isNewPlatform() {
        return isNewPlatform;
    }
}
