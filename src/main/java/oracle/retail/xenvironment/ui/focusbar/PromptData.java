/*
 * Holds one prompt definition from the prompt config: key, type, title and message key. It reports
 * itself as PROMPT_DATA registrant data. Its setters are protected, so within the shown code only
 * the config helper in this package fills it.
 */
package oracle.retail.xenvironment.ui.focusbar;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PromptData implements IRegistrantData
{
    private String _key;
    private PromptTypes _type;
    private String _title = ""; //$NON-NLS-1$
    private String _majorMsgKey;

    @Override
    public DataRegistrantType getDataRegistrantType() {
        return DataRegistrantType.PROMPT_DATA;
    }

    /**
     * A missing key reads as "", so anything keyed by getKey() never holds a null key.
     */
    public String getKey() {
        if (_key == null) {
            return "";
        }
        return _key;
    }

    public String getMajorMsgKey() {
        return _majorMsgKey;
    }

    /**
     * The title starts as "" and a null title also reads as "", so translation gets a non-null
     * title; the message key can still be null.
     */
    public String getTitle() {
        if (_title == null) {
            return "";
        }
        return _title;
    }

    public PromptTypes getType() {
        return _type;
    }

    @Override
    public String toString() {
        // majorMsgKey is not included in the output.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("title", _title).append("key", _key)
                .append("type", _type).build();
    }

    protected void setKey(String argKey) {
        _key = argKey;
    }

    protected void setMajorMsgKey(String argMajorMsgKey) {
        _majorMsgKey = argMajorMsgKey;
    }

    protected void setTitle(String argTitle) {
        _title = argTitle;
    }

    protected void setType(PromptTypes argType) {
        _type = argType;
    }
}
