/*
 * Resource carries one shared resource between the server API and the REST layer. It can be built
 * from an IFMESharedResource through create, which copies the basic fields and the "KEYWORDS"
 * properties. It can also start empty, be filled by setters and then completed with
 * mergeBasicSettingsFrom, which takes blank fields from an existing resource. validate collects
 * missing required values into a caller-supplied list. copyPropertiesTo writes the property list
 * back to an accessor. The property list is shared mutable state: getProperties returns it
 * directly, while setProperties and extractPropertiesFrom append to it rather than replacing it.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.ResourceConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal(name = "resource")
@ApiModel("Resource")
public class Resource implements IBeanValidator
{

  public Resource ()
  {}

  /**
   * Reached only through create, which has already rejected null; migratable is forced to "false"
   * for AWS_S3 and NETWORK, so a NETWORK source reporting isMigratable true still yields "false".
   */
  private Resource (IFMESharedResource sharedResource)
  {
    type_ = ResourceConstants.translateStringToResourceType(sharedResource.getType());
    name_ = sharedResource.getName();
    displayName_ =sharedResource.getDisplayName();
    description_ = sharedResource.getDescription();
    isMigratable_ = String.valueOf(sharedResource.isMigratable());
    if(type_ == ResourceConstants.ResourceType.AWS_S3 || type_ == ResourceConstants.ResourceType.NETWORK){
        isMigratable_ = "false";
    }
    isUpdatable_ = sharedResource.isUpdatable();
    // The field initializer has already created properties_, so extraction appends to an empty,
    // non-null list here.
    extractPropertiesFrom(sharedResource.getPropertyAccessor());
  }

  /**
   * After extracting all properties from {@link IFMEPropertyAccessor}, 
   * cloak the passwords so that it is not accidentally revealed by mistake.
   */
  public void cloakPasswords() {
	  
	  // The name match ignores case, so "secret_access_key" is blanked too; because the value
	  // becomes an empty string, a later validate call would report SECRET_ACCESS_KEY as required.
	  for(SimpleProperty prop : properties_){
		 if(prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY")){
			 prop.setValue("");
		 }
	  }
  }
  
  
  @ApiModelProperty(
      value = "Type of the shared resource",
      required = true
  )  
  public ResourceConstants.ResourceType getType(){
    return type_;
  }
  
  public void setType(ResourceConstants.ResourceType type){
    type_ = type;
  }
  
  @ApiModelProperty(
      value = "Name of the shared resource",
      required = true
  )  
  public String getName(){
    return name_;
  }
  
  public void setName(String name){
    name_ = name;
  }
  
  @ApiModelProperty(
      value = "Display name of the shared resource",
      required = true
  )    
  public String getDisplayName(){
    return displayName_;
  }
  
  public void setDisplayName(String displayName){
    displayName_ = displayName;
  }
  
  @ApiModelProperty(
      value = "Description of the shared resource",
      required = false
  )    
  public String getDescription(){
    return description_;
  }
  
  public void setDescription(String description){
    description_ = description;
  }
  
  @Hide(detail = DetailLevel.low)
  @ApiModelProperty(
	      value = "Indicates if the resource is migrated during an FME Server backup and restore operation. Either \"true\" or \"false\".",
	      required = false
  )	
  public String getIsMigratable() {
	// String.valueOf on a null String field returns the text "null" rather than null.
	return String.valueOf(isMigratable_);
  }

  public void setIsMigratable(String isMigratable) {
	this.isMigratable_ = isMigratable;
  }
  
  /**
   * The boolean overload stores "true" or "false" as text, matching what the string setter and the
   * constructor produce.
   */
  public void setIsMigratable(boolean isMigratable) {
    this.isMigratable_ = String.valueOf(isMigratable);
  }
  
  @Hide(detail = DetailLevel.low)
  @ApiModelProperty(
          value = "Indicates if the resource connection is updatable. Either \"true\" or \"false\".",
          required = false
   )	
  public boolean getIsUpdatable() {
	return isUpdatable_;
  }
   
  @Hide(detail = DetailLevel.low)
  @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(
      value = "Resource type specific properties",
      required = true
  )    
  public Collection<SimpleProperty> getProperties(){
    // Returns the live list, so callers that add to the result change this bean directly.
    return properties_;
  }
  
  public void setProperties(Collection<SimpleProperty> properties){
    // Appends without clearing, so calling this twice with the same two entries leaves four.
    properties_.addAll(properties);
  }  
  

  /**
   * Only null or whitespace-only text fields are filled from source, and type only when null. For
   * migratable, AWS_S3 is forced to "false"; otherwise a non-empty value is kept, else the
   * source's value is used. isUpdatable is always overwritten from source.
   */
  public void mergeBasicSettingsFrom(IFMESharedResource source)  {
      if (type_ == null)
      {
        type_ = ResourceConstants.translateStringToResourceType(source.getType());
      }
      
      if (name_ == null || name_.trim().isEmpty())  
      {
        name_ = source.getName();
      }
      
      if (displayName_ == null || displayName_.trim().isEmpty()) {
        displayName_ = source.getDisplayName();
      }
      
      if (description_ == null || description_.trim().isEmpty()) {
        description_ = source.getDescription();
      }
      
      if (type_ == ResourceConstants.ResourceType.AWS_S3) {
        isMigratable_ = "false";
      } else if(isMigratable_ == null || isMigratable_.isEmpty()) {
        isMigratable_ = String.valueOf(source.isMigratable());
      } 
      isUpdatable_ = source.isUpdatable();      
  }
  
  
  public void extractPropertiesFrom(IFMEPropertyAccessor propertyAccessor)  {
      // Each property in the "KEYWORDS" category becomes a name/value SimpleProperty, in the order
      // the accessor returns them.
      Collection<IFMEProperty> properties = propertyAccessor.getAllPropertyObjects("KEYWORDS");
      for (IFMEProperty property : properties){
          properties_.add(new SimpleProperty(property.getName(), property.getValue()));
      }
  }
  
  
  public void copyPropertiesTo(IFMEPropertyAccessor propertyAccessor) {
      for (SimpleProperty prop : properties_){
          // Written back under the same "KEYWORDS" category that extractPropertiesFrom reads.
          propertyAccessor.setProperty("KEYWORDS", prop.getName(), prop.getValue());
      }      
  }
  
  
  /**
   * Adds problems instead of throwing. A whitespace-only name or display name counts as missing,
   * but the two key properties are checked only when present in the list and only for null or
   * empty, so "  " passes.
   */
  @Override public void validate(List<Problem> problems)
  {
    if (type_ == null)
      problems.add(Problem.of("type", Reason.required));
    if (name_ == null || name_.trim().isEmpty())
      problems.add(Problem.of("name", Reason.required));
    if (displayName_ == null || displayName_.trim().isEmpty())
      problems.add(Problem.of("displayName", Reason.required));
    
    for (SimpleProperty prop : properties_) { 
       if (prop.getName().equalsIgnoreCase("ACCESS_KEY_ID")) {
         String value = prop.getValue();
         if (value == null || value.isEmpty() )
          problems.add(Problem.of("ACCESS_KEY_ID", Reason.required));
       }
       
       if (prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY")){
          String value = prop.getValue();
          if (value == null || value.isEmpty())
           problems.add(Problem.of("SECRET_ACCESS_KEY", Reason.required));              
       }
    }
  }   
  

  /**
   * A null source gives a null bean rather than an empty one.
   */
  public static Resource create(IFMESharedResource sharedResource){
    if (sharedResource == null){
      return null;
    }
    return new Resource(sharedResource);
  }
    
  
  private ResourceConstants.ResourceType type_;
  private String name_;
  private String displayName_;
  private String description_;
  /**
   * Kept as text so that null or empty can mean unset in mergeBasicSettingsFrom.
   */
  private String isMigratable_;
  private boolean isUpdatable_;      
  private ArrayList<SimpleProperty> properties_ = new ArrayList<SimpleProperty>();   
}
