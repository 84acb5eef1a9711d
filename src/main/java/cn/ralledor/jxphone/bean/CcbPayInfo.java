package cn.ralledor.jxphone.bean;

import java.io.Serializable;

public class CcbPayInfo implements Serializable {
    /**
     * Kept fixed so serialized forms stay readable after compatible edits to the fields.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    private String param = "", remark = "", extra = "";

    /**
     * The empty-string defaults are always replaced here, so passing null leaves that field null.
     */
    public CcbPayInfo(String param, String remark, String extra) {
        this.param = param;
        this.remark = remark;
        this.extra = extra;
    }

    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * @return the param
     */
    public String getParam() {
        return param;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param extra
     *            the extra to set
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @param param
     *            the param to set
     */
    public void setParam(String param) {
        this.param = param;
    }

    /**
     * @param remark
     *            the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

}
