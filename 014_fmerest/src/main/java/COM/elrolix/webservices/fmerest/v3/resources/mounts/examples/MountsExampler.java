/*
 * Supplies sample request bodies and sample path and query values for the mounts endpoints.
 * createEntity picks an example by the requested data type: a network Resource carrying one DIR
 * property, or a FileUrlDefinition whose parameters depend on the operation method's name.
 * parameters returns one fixed table of name/value pairs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.ResourceConstants;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileUrlDefinition;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.SimpleParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MountsExampler extends AbstractRequestEntityExampleGenerator {

   @Override
   protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
      if (Resource.class.isAssignableFrom(cDataType)) {
         Resource resource = new Resource();
         resource.setName("MyTest");
         resource.setType(ResourceConstants.ResourceType.NETWORK);
         resource.setDescription("test description");
         resource.setDisplayName("test display name");
         resource.setIsMigratable("false");
         // DIR is added through the collection returned by getProperties, not through a setter.
         Collection<SimpleProperty> props = resource.getProperties();
         props.add(new SimpleProperty("DIR", "//test/file/directory"));
         return resource;
      }

      if (FileUrlDefinition.class.isAssignableFrom(cDataType)) {
         FileUrlDefinition urlDef = new FileUrlDefinition();

         List<SimpleParameter> params = new ArrayList<SimpleParameter>();
         SimpleParameter expiryParam = new SimpleParameter();
         expiryParam.setName("expiry");
         expiryParam.setValue("3600");
         params.add(expiryParam);
         
         // The name match ignores case; only the upload-link operation adds contentType, so any
         // other operation gets expiry alone.
         if (mOperationMethod.getName().equalsIgnoreCase("generateUploadLink")) {
            SimpleParameter contentTpeParam = new SimpleParameter();
            contentTpeParam.setName("contentType");
            contentTpeParam.setValue("image/png");
            params.add(contentTpeParam);
         }
         
         urlDef.setParameters(params);
         return urlDef;
      }

      // Any other data type yields no example entity.
      return null;
   }

   /**
    * Both arguments are ignored, so every operation gets the same six pairs.
    */
   public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
      String[][] params = {
            {"resource", "MyTest"},
            {"path", "/foo/bar"},
            {"srcpath", "/foo/bar"},
            {"destinationpath", "/bar"},
            {"directoryname", "testdir"},
            {"Content-Disposition", "attachment; filename=\"uploadtest.txt\""},
      };

      return params;
   }
}
