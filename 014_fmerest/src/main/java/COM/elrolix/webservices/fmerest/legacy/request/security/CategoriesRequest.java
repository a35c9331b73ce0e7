/*
 * Serves REST requests to list, read, create and delete categories, using the security manager and
 * a SecurityPermissionsMeta that init acquires for each handler. The descriptor prepares full
 * settings that tag Categories and Category, plus lite settings for collection GETs that ignore
 * the Category class and tag only its name and displayName. Creation loads the body's "category"
 * node into a new Category, checks each of its roles against the security manager, and adds the
 * category only if no category has that name yet. Delete relies on the boolean that removeCategory
 * returns.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.business.SecurityPermissionsMeta;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Category;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.Categories;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Maintains the rest api for category management.
 *
 */
class CategoriesRequest extends HandlerDescriptor<SecurityRootRouter> {
	/**
	 * serliteprops is used only for collection listings; serprops is used for every other request.
	 */
	private final SerializationProps serprops, serliteprops;
	
	public CategoriesRequest(SecurityRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		super.grantAll(PostBackServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		// The copy is made before tagClasses runs on serprops, so the tagging below is applied to
		// each setting separately.
		serliteprops = new SerializationProps(serprops);
		
		serprops.tagClasses(Categories.class, Category.class);
		
		serliteprops.ignoreClass(Category.class);
		serliteprops.tagProps(Category.class, "name", "displayName");
		
		serprops.compile();
		serliteprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	/**
	 * All the actual logic for the categories request resides in the handler.
	 */
	private class Handler extends RequestHandler<CategoriesRequest> {

		private IFMESecurityManager security;
		private SecurityPermissionsMeta spm;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			// Example: a GET with no category tag gets serliteprops, which carries only name and
			// displayName per category; a GET with a tag, and any other method, gets serprops.
			return (!request.hasTag("category") && request.getMethod() == RequestMethod.GET ? serliteprops : serprops);
		}

		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException {
			security = getSecurityManager();
			// spm is passed to every wrap, fromList and createObject call below, so init has to
			// run before any do-method.
			spm = SecurityPermissionsMeta.acquireSingleton(security, sreq.getHttpServletRequest());
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
			
			// A category tag selects one category under "category"; without it,
			// Categories.fromList over getCategories(null) is merged into the top level of the
			// response.
			if( request.hasTag("category") ) {
				
				// Get specific category.
				String sCategory = request.getTag("category");
				// Category.wrap receives whatever getCategory returned, and a null result from
				// wrap is treated as a missing category.
				Category category = Category.wrap(security, spm, security.getCategory(sCategory));
				
				if( category == null )
					throw new NotFoundException(sCategory);
				response.addNode("category", category);
			} else {
				
				// Get categories.
				response.mergeProperties(Categories.fromList(security, spm, security.getCategories(null)));
			}
		}

		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
			
			// Cannot post on specific category urls.
			if( request.hasTag("category") )
				throw new BadRequestException();
			
			// Parse and validate.
			final Category category = Category.createObject(security, spm);
			// The body's "category" node fills the new bean, and validate then runs the custom
			// role step on it.
			request.loadNode("category", category);
			
			validate(category, new CustomValidationStep<Category>() {
				// Same role rule as for accounts: an empty name is a pattern problem, and a name
				// the security manager does not know is a dependency problem carrying that name.
				public void validate(Category bean, List<Problem> problems) throws FMEServerException {
					// Validate the roles now.
					for( String sRole: bean.getRoles() ) {
						if( sRole.isEmpty() ) {
							problems.add(Problem.of("role", Reason.pattern));
						} else if( !security.userRoleExists(sRole) ) {
							problems.add(Problem.of("role", sRole, Reason.dependency));						
						}
					}					
				}
			});
			
			// The name is checked only after validation; a new name is stored through the
			// IFMECategory the bean yields, and the response is 201 with the bean.
			if( !security.categoryExists(category.getName()) ) {
				security.addCategory(category.acquireIFMECategory());
				response.setStatus(201);
				response.addNode("category", category);
				
			} else {
				// An existing name is rejected with the stored category attached, so nothing is
				// overwritten.
				throw new ResourceExistsException(category.getName(), Category.wrap(security, spm, security.getCategory(category.getName())));
			}
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			
			// Must supply name.
			if( !request.hasTag("category") )
				throw new BadRequestException();
			// A false result from removeCategory means nothing matched and becomes not found;
			// otherwise the response is 204 with no body.
			String sCategory = request.getTag("category");
			
			// Remove.
			if( !security.removeCategory(sCategory) ) {
				throw new NotFoundException(sCategory);
			}
			response.setStatus(204);				
		}
		
	}
}
