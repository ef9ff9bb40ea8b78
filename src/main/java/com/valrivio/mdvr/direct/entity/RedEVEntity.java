/*
 * Gson-mapped record for one recording entry. Each field is bound to an upper-case JSON key and
 * has a getter and setter. The class has a no-argument constructor, so Gson keeps the field
 * initial values when a key is absent: empty text for strings, 0xff for lock and 0 for the other
 * ints. All fields are ints or immutable Strings, so the shallow copy that clone returns shares no
 * changeable state with the original.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 录像实体对象
 */
public class RedEVEntity implements Cloneable{
    @SerializedName("EN")
    private int en;// 使能
    /**
     * 0xff is the value kept when LOCK is absent from the JSON or when an entity is built
     * directly.
     */
    @SerializedName("LOCK")
    private int lock = 0xff;// 预录像状态
    @SerializedName("RECHL")
    private int rechl;// 录像编码度
    @SerializedName("ONLINE")
    private int online;// 设备在线状态
    @SerializedName("RETYPE")
    private int retype;// 录像类型 0 ：主码流 1 :子码流
    @SerializedName("PROTYPE")
    private int protype;// 协议类型 0 ：RTSP Over TCP 1 ：RTSP Over UDP 2 ：HTTP
    @SerializedName("IPTYPE")
    private int iptype;// 连接类型 0：IPV4 1：IPV6
    @SerializedName("CONTYPE")
    private int contype;// 网络类型 0：wlan 1：wwan
    /**
     * REPORT and CMDPORT are separate keys and fields, so setting one does not change the other.
     */
    @SerializedName("REPORT")
    private int report;// 端口
    /**
     * The strings start as empty text rather than null, so a fresh entity, or one parsed from JSON
     * without these keys, holds no nulls here. A null can only appear if the JSON sends null
     * explicitly or a setter is given null.
     */
    @SerializedName("REIP")
    private String reip = "";// IP
    @SerializedName("ID")
    private String id = "";// 设备ID
    @SerializedName("RENAME")
    private String rename = "";// 设备名称
    @SerializedName("USER")
    private String user = "";// 下载名
    @SerializedName("PWD")
    private String pwd = "";// 下载密码
    @SerializedName("URL")
    private String uri = "";// 附加的URL路由
    @SerializedName("CMDPORT")
    private int cmdport;// 端口
    @SerializedName("SW")
    private int sw;// 斯沃ID

    public int getEn() {
        return en;
    }

    public void setEn(int en) {
        this.en = en;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getRechl() {
        return rechl;
    }

    public void setRechl(int rechl) {
        this.rechl = rechl;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getRetype() {
        return retype;
    }

    public void setRetype(int retype) {
        this.retype = retype;
    }

    public int getProtype() {
        return protype;
    }

    public void setProtype(int protype) {
        this.protype = protype;
    }

    public int getIptype() {
        return iptype;
    }

    public void setIptype(int iptype) {
        this.iptype = iptype;
    }

    public int getContype() {
        return contype;
    }

    public void setContype(int contype) {
        this.contype = contype;
    }

    public int getReport() {
        return report;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getCmdport() {
        return cmdport;
    }

    public void setCmdport(int cmdport) {
        this.cmdport = cmdport;
    }

    public int getSw() {
        return sw;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public String getReip() {
        return reip;
    }

    public void setReip(String reip) {
        this.reip = reip;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (RedEVEntity) super.clone();
    }

    @Override
    public String toString() {
        return "RedEVEntity [en=" + en + ", lock=" + lock + ", rechl=" + rechl + ", online=" + online + ", retype="
                + retype + ", protype=" + protype + ", iptype=" + iptype + ", contype=" + contype + ", report=" + report
                + ", reip=" + reip + ", id=" + id + ", rename=" + rename + ", user=" + user + ", pwd=" + pwd + ", uri="
                + uri + ", cmdport=" + cmdport + ", sw=" + sw + "]";
    }
}
