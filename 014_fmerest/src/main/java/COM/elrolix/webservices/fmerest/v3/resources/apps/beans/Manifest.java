/*
 * Builds the web app manifest document for a server app or an app suite. Both public constructors
 * take the name, plus the styling's browser title and background color, from their source. They
 * pass these, with the context path and optional icon metadata, to one private constructor. That
 * constructor picks fallbacks and builds each URL from the context path and the object's name.
 * Nested ManifestIcon holds one icon entry, and every field is final and set at construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEImageMetadata;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

@Marshal(name = "manifest")
public class Manifest
{
  public Manifest(IFMEServerApp app, String context, IFMEImageMetadata iconMetadata)
  {
    this(app.getName(), app.getStyling().getBrowserTitle(), app.getStyling().getBackgroundColor(), context, iconMetadata);
  }

  public Manifest(IFMEServerAppSuite suite, String context, IFMEImageMetadata iconMetadata)
  {
    this(suite.getName(), suite.getStyling().getBrowserTitle(), suite.getStyling().getBackgroundColor(), context, iconMetadata);
  }

  private Manifest(final String objectName, String title, String backgroundColor, String context, IFMEImageMetadata iconMetadata)
  {
    // An empty or null browser title falls back to the object's name, so name and short_name
    // always hold the same text.
    if ( StringUtils.isEmpty(title) )
    {
      name = objectName;
      short_name = objectName;
    }
    else
    {
      name = title;
      short_name = title;
    }

    // Without a background color, one fixed default fills both color fields; in either branch the
    // theme and background colors are equal.
    if ( StringUtils.isEmpty(backgroundColor) )
    {
      final String defaultColor = "#474444";
      theme_color = defaultColor;
      background_color = defaultColor;
    }
    else
    {
      theme_color = backgroundColor;
      background_color = backgroundColor;
    }
    // scope and start_url are the same path: context /ctx and name Demo give /ctx/apps/Demo for
    // both.
    scope = context + "/apps/" + objectName;
    start_url = context + "/apps/" + objectName;
    // The two fixed icons at 192 and 512 pixels come first, so the list has two entries, or three
    // when icon metadata is given; that third entry's size text is width x height, so 64 and 32
    // give 64x32.
    icons.add(new ManifestIcon(context + "/images/pwa/fme-server-192.png", "192x192", "image/png"));
    icons.add(new ManifestIcon(context + "/images/pwa/fme-server-512.png", "512x512", "image/png"));
    // The app's own icon, when its size and type are known.
    if ( iconMetadata != null )
      icons.add(new ManifestIcon(context + "/apps/" + objectName + "/icon",
                                 iconMetadata.getWidth() + "x" + iconMetadata.getHeight(), iconMetadata.getMimeType()));
  }

  /**
   * One manifest icon entry, holding its URL, a size string such as 192x192 and a MIME type,
   * created by the enclosing constructor.
   */
  @Marshal(name = "icon")
  public static class ManifestIcon
  {
    ManifestIcon(String source, String size, String type)
    {
      this.src = source;
      this.sizes = size;
      this.type = type;
    }

    @ApiModelProperty(value = "Server App icon source.")
    public final String src;

    @ApiModelProperty(value = "Server App icon sizes.")
    public final String sizes;

    @ApiModelProperty(value = "Server App icon type.")
    public final String type;
  }

  /**
   * The same value, standalone, for every manifest, whatever the source object.
   */
  @ApiModelProperty(value = "Server App display mode.")
  public final String display = "standalone";

  @ApiModelProperty(value = "Server App name.")
  public final String name;

  @ApiModelProperty(value = "Server App short name.")
  public final String short_name;

  @ApiModelProperty(value = "Server App theme color.")
  public final String theme_color;

  @ApiModelProperty(value = "Server App background color.")
  public final String background_color;

  @ApiModelProperty(value = "Server App scope.")
  public final String scope;

  @ApiModelProperty(value = "Server App url.")
  public final String start_url;

  @ApiModelProperty(value = "Server App icons.")
  public final Collection<ManifestIcon> icons = new ArrayList<>();
}
