// Stand-in for the recorder SDK (com.ixnovia.net): the callbacks the stand-in DvrNet pushes to.

package com.ixnovia.net;

import com.seldetor.BlackBox.BlackBoxAccelFrame;
import com.seldetor.BlackBox.BlackBoxAlarmFrame;
import com.seldetor.BlackBox.BlackBoxGpsFrame;
import com.seldetor.BlackBox.BlackBoxStateFrame;

public interface IRegisterIOTCListener {
    public int receivePlaybackInfo(String strFile, int nFrameIndex, String strDateTime);

    public int receiveFrameData(int nLocalHandle, int nUserValue, int nFrameType, int nFrameNo, int nIndex, long utTimeStamp);

    public int receiveAccelerateInfo(AccelInfo struAccel);

    public int receiveIOStatusInfo(IOInfo[] struIO, AccInfo struAccInfo, PluseInfo struPluse);

    public int receiveChnConfigInfo(int nLocalHandle, String[] arrChnConfig);

    public int receiveGPSInfo(SimpleGPSInfo struGPS);

    public int receiveEventStatusInfo(int nEventId, int nCurProgress, int nError);

    public int receiveHearbeatInfo(int nStatus);

    public int receiveSessionInfo(int nLocalHandle, int nOption, String strSessionId);

    public int receiveSensorInfo(SensorInfo struSensor);

    public int receivePBInfo(PBInfo struPB);

    public int receiveTransData(byte[] data, int length);

    public int receiveBlackBoxGpsFrame(int nFrameId, BlackBoxGpsFrame[] data);

    public int receiveBlackBoxAlarmFrame(int nFrameId, BlackBoxAlarmFrame[] data);

    public int receiveBlackBoxAccelFrame(int nFrameId, BlackBoxAccelFrame[] data);

    public int receiveBlackBoxStateFrame(int nFrameId, BlackBoxStateFrame[] data);

    public int receiveStateInfo(StateInfo struState);

    public int receiveVehicleInfo(VehicleInfo struVehicleInfo);

    public int receiveX6Info(X6Info struX6);

    public int receiveOBDInfo(OBDInfo struOB);

    public int receivePunchCardInfo(PunchCardInfo struPunchCard);

    public int receiveParameter(String szParamName, String szParamData);
}
