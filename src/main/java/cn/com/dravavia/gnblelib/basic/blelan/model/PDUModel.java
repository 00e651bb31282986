/*
 * Holds the fields of one PDU as hex and binary-digit strings and assembles them into a hex frame
 * in getPduEcode. The frame is an optional header byte and MAC, then a length byte, an order byte,
 * the model code and the value.
 */
package cn.com.dravavia.gnblelib.basic.blelan.model;

import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.utils.log.GNSmartLog;

public class PDUModel {
    private String mSdkType = "00";
    private String mMac;       //mac地址
    private String mCDM;       //ecode type
    private String mDataTYpe;  //数据类型
    private String mModel;     //模型id
    private String mValue = "";

    public String getmSdkType() {
        return mSdkType;
    }
    public void setmSdkType(int type) {
        // Stored as four binary digits, so 5 becomes "0101".
        mSdkType = toBinary(type, 4);
    }
    public void setmMac(String mac) {
        this.mMac = mac;
    }
    public String getmMac() {
        return mMac;
    }
    public String getmCDM() {
        return mCDM;
    }
    public void setmCDM(String mCDM) {
        this.mCDM = mCDM;
    }
    public String getmDataTYpe() {
        return mDataTYpe;
    }
    public void setmDataTYpe(String mDataTYpe) {
        this.mDataTYpe = mDataTYpe;
    }
    public String getmModel() {
        return mModel;
    }
    public void setmModel(String model) {
        mModel = model;
    }
    public String getmValue() {
        return mValue;
    }
    public void setmValue(String value) {
        mValue = value;
    }
    /**
     * @Description 拼装 PDU 数据的十六进制字符串
     */
    public String getPduEcode() {
        String pduData;
        // Counts the value's bytes plus 3, which matches the order byte and a two-byte model code
        // that follow the length field; an empty value gives 3.
        int length = DataUtils.hexString2ByteArray(getmValue()).length + 3;
        GNSmartLog.e(String.format("length -- >%02X", length));

        if (getmMac() != null) {
            byte[] macDid = DataUtils.hexString2ByteArray(getmMac());
            // The header byte is built from binary digits: the default sdk type "00" plus a
            // six-byte MAC gives "000110", printed as 06.
            String types = getmSdkType() + toBinary(macDid.length, 4);
            // mCDM and mDataTYpe hold binary digits. For example, "11" from TslCache.getCmd and
            // "000101" for bool join to "11000101", printed as C5.
            String order = mCDM + mDataTYpe;
            int binaryType = Integer.parseInt(types, 2);
            int binaryOrder = Integer.parseInt(order, 2);
            pduData = String.format("%02X%s%02X%02X%s%s", binaryType, getmMac(), length, binaryOrder, getmModel(), getmValue());
        }else{
            int binaryOrder = Integer.parseInt(mCDM + mDataTYpe, 2);
            pduData = String.format("%02X%02X%s%s", length, binaryOrder, getmModel(), getmValue());
        }

        GNSmartLog.d("pduData--->" + pduData);
        return pduData;
    }
    //格式转化为二进制
    private String toBinary(int length, int binaryLength) {
        // For example, 6 | 16 = 22 = "10110", and dropping the leading 1 gives "0110".
        int n = length | (1 << binaryLength);//置高位后去掉首位，得到补零到 binaryLength 位的二进制
        return Integer.toBinaryString(n).substring(1);
    }
}
