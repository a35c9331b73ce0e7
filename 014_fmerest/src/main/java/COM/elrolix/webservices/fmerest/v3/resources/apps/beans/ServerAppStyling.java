/*
 * Styling section of a server-app response, built from an IFMEServerAppStyling. The superclass
 * constructor runs first with the same styling object. This class then records five final flags,
 * each telling whether the heading, icon, banner, footer or footer banner image is present. The
 * flags are read once, at construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="serverAppStyling")
public class ServerAppStyling extends UpdateServerAppStyling
{
  /**
   * styling must be non-null, because its has-methods are called directly after super.
   */
  public ServerAppStyling(IFMEServerAppStyling styling)
  {
    super(styling);
    _hasHeadingImage = styling.hasHeadingImage();
    _hasIcon = styling.hasIcon();
    _hasBannerImage = styling.hasBannerImage();
    _hasFooterImage = styling.hasFooterImage();
    _hasFooterBannerImage = styling.hasFooterBannerImage();
  }

  @ApiModelProperty(value = "Whether the FME Server App has a heading image.", required = true)
  public boolean getHasHeadingImage()
  {
    return _hasHeadingImage;
  }
  
  @ApiModelProperty(value = "Whether the FME Server App has an icon.", required = true)
  public boolean getHasIcon()
  {
    return _hasIcon;
  }
  
  /**
   * The banner and footer flags are described for app suites, but they come from the same styling
   * object as the app flags.
   */
  @ApiModelProperty(value = "Whether the FME Server App Suite has a banner image.", required = true)
  public boolean getHasBannerImage()
  {
    return _hasBannerImage;
  }
  
  @ApiModelProperty(value = "Whether the FME Server App Suite has a footer image.", required = true)
  public boolean getHasFooterImage()
  {
    return _hasFooterImage;
  }
  
  @ApiModelProperty(value = "Whether the FME Server App Suite has a footer banner image.", required = true)
  public boolean getHasFooterBannerImage()
  {
    return _hasFooterBannerImage;
  }
  
  private final boolean _hasHeadingImage;
  private final boolean _hasIcon;
  private final boolean _hasBannerImage;
  private final boolean _hasFooterImage;
  private final boolean _hasFooterBannerImage;
}
