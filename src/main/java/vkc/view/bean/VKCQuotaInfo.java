package vkc.view.bean;

import java.io.Serializable;
import java.text.DecimalFormat;

import vkc.view.WebShare;

/**
 * Objects of this class store quota related information 
 * of a user.
 */
public class VKCQuotaInfo implements Serializable {

    /** Constant: one MB = 1048576 Bytes */
    public static final int oneMB = 1048576;

    /* The users id */
    private Integer userId = null;

    /* The quota in MB */
    private Integer quota = null;

    /* The uploaded docs in Bytes*/
    private long amountPubDocs = 0;

    /* The additional document formats in Bytes*/
    private long amountAddDocFormats = 0;

    /**
     * Constructor
     */
    public VKCQuotaInfo() {

    }

    /**
     * @return Integer
     */
    public Integer getQuota() {
        return quota;
    }

    /**
     * @return String
     */
    public String getQuotaAsString() {
        // A null quota yields the text "null" here, unlike getFormattedQuota.
        return quota + "";
    }

    /**
     * @return String
     */
    public String getFormattedQuota() {
        if (quota == null) {
            return "";
        }
        
        // Uses the default locale's decimal separator; e.g. 10 formats as "10.00".
        DecimalFormat f = new DecimalFormat("0.00");
        return f.format(quota);
    }

    /**
     * @param integer Integer
     */
    public void setQuota(Integer integer) {
        quota = integer;
    }

    /**
     * @return Integer
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param i Integer
     */
    public void setUserId(Integer i) {
        userId = i;
    }

    /**
     * @param aadf long
     */
    public void setAmountAddDocFormats(long aadf) {
        amountAddDocFormats = aadf;
    }

    /**
     * @return long
     */
    public long getAmountAddDocFormats() {
        return amountAddDocFormats;
    }

    /**
     * @param apd long
     */
    public void setAmountPubDocs(long apd) {
        amountPubDocs = apd;
    }

    /**
     * @return long
     */
    public long getAmountPubDocs() {
        return amountPubDocs;
    }

    /**
     * @return the used quota in percent, or 0 if no quota is set
     */
    public Double getUsedQuotaInPercent() {
    	// A null or zero quota returns 0 instead of dividing, which would give Infinity or NaN.
    	if (quota == null || quota.intValue() == 0) {
    		return new Double(0);
    	} else {
            // Bytes become MB before dividing by the MB quota, and the double cast avoids integer
            // division; e.g. 5242880 bytes with quota 10 gives 5.0 / 10 * 100 = 50.0.
            return new Double(getUsedQuota() / (double) oneMB / quota.intValue() * 100);
    	}
    }

    /**
     * returns the used quota in percent as string
     * 
     * @return percentage string, or empty string if no quota is set
     */
    public String getUsedQuotaInPercentString() {
    	// Unlike getUsedQuotaInPercent, no quota yields "" rather than "0.00%".
    	if (quota != null && quota.intValue() != 0) {
            DecimalFormat f = new DecimalFormat("0.00");
            return f.format(getUsedQuota() / (double) oneMB / getQuota().intValue() * 100)
                    + "%";
        } else {
            return "";
        }
    }

    /**
     * returns the used quota in Megabytes
     * 
     * @return used quota in MB
     */
    public Double getUsedQuotaInMegaByte() {
        return new Double(getUsedQuota() / (double) oneMB);
    }

    /**
     * returns the used quota in Megabytes
     * 
     * @return formatted used quota in MB
     */
    public String getUsedQuotaInMegaByteString() {
        DecimalFormat f = new DecimalFormat("0.00");
        return f.format(getUsedQuota() / (double) oneMB);
    }

    /**
     * returns the used quota in bytes
     * 
     * @return used quota in bytes
     */
    public long getUsedQuota() {
        // The parameter is read again on every call, and any integer other than 0 counts
        // additional formats too; a non-numeric value makes parseInt throw NumberFormatException.
        if (Integer.parseInt(WebShare.getSysParameterValue("QUOTA",
                "ConsiderAdditionalDocFormats", "0")) == 0) {
            return getAmountPubDocs();
        } else {
            return getAmountPubDocs() + getAmountAddDocFormats();
        }
    }
}
