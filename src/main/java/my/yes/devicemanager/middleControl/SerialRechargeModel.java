/*
 * Gets the MiFi SDK instance when constructed; requestSerialsFlow returns 0 for any serial.
 */
package my.yes.devicemanager.middleControl;

import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;

public class SerialRechargeModel implements SerialRechargeIntface{

    private ExIHuayuMiFiSDK mMiFISDK;

    public SerialRechargeModel(){
        mMiFISDK = ExIHuayuMiFiSDK.GetInstance();
    }

    @Override
    public Long requestSerialsFlow(String serial) {
        return 0l;
    }
}
