/*
 * Adds color settings to the published-parameter bean, read once from the parameter's options
 * through FMEParameterOptionsParser. The constructor maps the parsed color space and component
 * value type strings onto private enums, copies the alpha flag and keeps the value format string.
 * These values are then only read: by the getters for marshalling and by mapsToText. Any option
 * that the parser returns as null leaves its field null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.FMEParameterOptionsParser;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
@ApiModel(value = "Color Parameter")
public class ColorParameter extends BasicParameter {

    /**
     * setColorSpace maps any unrecognised name to RGB.
     */
    private enum ColorSpace {
        HSV,         // Hue, Saturation, Value
        CMYK,        // Cyan, Magenta, Yellow, Black
        HSL,         // Hue, Saturation, Lightness
        RGB          // Red, Green, Blue
    }
    
    private enum ComponentValueType {
        HEX,         // STRING
        FLOAT,       // FLOAT
        INT          // INTEGER
    }

    /**
     * Always assigned in the constructor; the other three fields are set only when the matching
     * option is present.
     */
    private final boolean alpha_;
    private ColorSpace colorSpace_;
    private ComponentValueType componentValueType_;
    private String valueFormat_;

    protected ColorParameter(IFMEParameter original, ParameterFactory.Types type) {
        super(original, type);
        
        FMEParameterOptionsParser.ColorOptions colorOptions = FMEParameterOptionsParser.parseColorOptions(original);
        // This guard is required because a String switch on null throws a NullPointerException;
        // when the option is absent, colorSpace_ stays null rather than RGB.
        if (colorOptions.colorSpace != null) {
            setColorSpace(colorOptions.colorSpace);
        }
        alpha_ = colorOptions.alpha;
        if (colorOptions.componentValueType != null) {
            setComponentValueType(colorOptions.componentValueType);
        }
        if (colorOptions.valueFormat != null) {
            valueFormat_ = colorOptions.valueFormat;
        }
    }

    private void setColorSpace(String colorSpace) {
        // Matching is exact and case-sensitive, so "hsv" or an empty string falls to RGB.
        switch (colorSpace) {
        case "HSV":
            colorSpace_ = ColorSpace.HSV;
            break;
        case "CMYK":
            colorSpace_ = ColorSpace.CMYK;
            break;
        case "HSL":
            colorSpace_ = ColorSpace.HSL;
            break;
        default:
            colorSpace_ = ColorSpace.RGB;
            break;
        }
    }

    private void setComponentValueType(String componentValuetype) {
        // "H" maps to HEX and "F" to FLOAT; every other code, such as "I", maps to INT.
        switch (componentValuetype) {
        case "H":
            componentValueType_ = ComponentValueType.HEX;
            break;
        case "F":
            componentValueType_ = ComponentValueType.FLOAT;
            break;
        default:
            componentValueType_ = ComponentValueType.INT;
            break;
        }
    }

    /**
     * True if this parameter maps to CSV/Text datatypes, false otherwise.
     *
     * @return  true if this parameter maps to CSV/Text datatypes, false otherwise.
     */
    boolean mapsToText() {
        // For example, HSV with HEX gives true and RGB with HEX gives false; a null color space
        // with HEX also gives true, because null is not RGB, and a null value type always gives
        // false.
        return this.colorSpace_ != ColorSpace.RGB && this.componentValueType_ == ComponentValueType.HEX;
    }


    @ApiModelProperty(required = true, allowableValues = @ApiAllowableValues(list = "COLOR"), value = "Color published parameter type")
    @Override
    public ParameterFactory.Types getType() {
        // This override changes only the API annotation; the value comes from the base class.
        return super.getType();
    }

    @ApiModelProperty(required = true, value = "The color space of this published parameter")
    public ColorSpace getColorSpace() {
        return this.colorSpace_;
    }

    @ApiModelProperty(value = "The output value format of this published parameter")
    public String getValueFormat() {
        return this.valueFormat_;
    }

    @ApiModelProperty(value = "Whether an alpha channel is used or not")
    public boolean isAlpha() {
        return this.alpha_;
    }

    @ApiModelProperty(value = "The component value type of this published parameter")
    public ComponentValueType getComponentValueType() {
        return this.componentValueType_;
    }
}
