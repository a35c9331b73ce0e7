/*
 * Manages notification subscriptions, called configs in the URI, for /rest/notifier/configs. The
 * constructor reads an optional config name and an optional detail part, validate fetches the
 * notification manager, and each HTTP method routes on which of those parts were given. GET lists
 * all subscriptions, returns one, or returns its properties with the password masked. POST and PUT
 * create or replace a subscription, while POST and DELETE on the properties detail set or remove
 * properties. Batch property updates accept a JSON array or an XML document in the request body,
 * which is parsed into PropertyUpdate values and applied with one updateSubscription call.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Handler for requests to /rest/notifier/configs
 *
 */

public class RestNotifierConfigRequest extends RestNotifierRequest
{

    /**
     * Null until validate runs; every handler here dereferences it.
     */
    protected IFMENotificationManager notificationMgr_ = null;
    
    /**
     * Second URI part after configs, e.g. rest/notifier/configs/myconfig; null when the URI stops
     * at configs.
     */
    protected String configName_ = null;
    
    /**
     * Third URI part; only the value properties is acted on, and any parts after it are never
     * read.
     */
    protected String configDetail_ = null;

    
    public RestNotifierConfigRequest(RestURITokenizer  uriTokenizer,
                                     HttpServletRequest        request,
                                     Map<String,String>        parameters)
    {
        super(uriTokenizer, request, parameters);
        
        // Skips the configs part so that the next part, if there is one, is the config name.
        uriTokenizer.getNextPart();
        
        if (uriTokenizer.hasNextPart())
        {
            configName_ = uriTokenizer.getNextPart();
        }

        if (uriTokenizer.hasNextPart())
        {
            configDetail_ = uriTokenizer.getNextPart();
        }
    }
    
    
    @Override
    protected void doGet(IServiceResponse response) throws FMEWebServiceException
    {
        // No name lists everything, a name alone returns that subscription, a name plus properties
        // returns its property list, and any other detail is BAD_REQUEST.
        if (configName_ == null)
        {
            getAllConfigs(response);
        }
        else
        {
            if (configDetail_ == null)
            {
                getConfig(configName_, response);
            }
            else if (!configDetail_.equals("properties"))
            {
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                                 helper_.getResourceBundle().getMessage(418033, 
                                                                                        new Object[]{ configDetail_ }));
            }
            else
            {
                getConfigProperties(configName_, response);
            }
        }
    }

    @Override
    protected void doPost(IServiceResponse response) throws FMEWebServiceException
    {
        // POST with the properties detail updates properties; any other POST, even one with a
        // config name in the URI, creates or updates the subscription named by the name parameter,
        // not the URI.
        if ( configDetail_ != null && configDetail_.equals( "properties" ) )
        {
            HttpServletRequest req = helper_.getServletRequest();
            
            StringBuilder content = new StringBuilder();
            BufferedReader reader = null;
            try
            {
                // The body is read raw in 1024-character chunks; getReader throws
                // IllegalStateException if the input stream was already taken, and that case is
                // caught along with IOException.
                reader = req.getReader();
                char[] buf = new char[1024];
                int len;
                while( (len=reader.read(buf)) != -1 )
                    content.append(buf, 0, len);
            }
            catch( IOException | IllegalStateException ioEx )
            {
                // an unreadable body falls back to the request parameters below
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
            
            // A non-empty body is treated as a batch in JSON or XML; otherwise a single property
            // comes from the category, name and value parameters.
            if( content.length() > 0 )
                updateMultipleConfigProps( content.toString() );
            else
                updateConfigProperty (parameters_.get("category"), 
                                         parameters_.get("name"), parameters_.get("value"));
        }
        else
            addUpdateConfig (parameters_.get("name"), parameters_.get("subscriber"), parameters_.get("topics")); 
    }


    @Override
    protected void doPut(IServiceResponse response) throws FMEWebServiceException
    {
        // PUT takes the subscription name from the URI, but its subscriber and topics still come
        // from the request parameters.
        if (configName_ == null)
        {
            throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418070,
                                                                                    new Object[]{ httpMethod_ }));
        }

        addUpdateConfig (configName_, parameters_.get("subscriber"), parameters_.get("topics")); 
    }

    @Override
    protected void doDelete(IServiceResponse response) throws FMEWebServiceException
    {
        if ( configName_ == null )
        {
            throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418070,
                                                                                    new Object[]{ httpMethod_ }));
        }
        
        try 
        {
            // With the properties detail, one property named by the category and name parameters
            // is removed; without it, the whole subscription is removed.
            if ( configDetail_ != null && configDetail_.equals ("properties"))
            {
                String category = parameters_.get ("category");
                String name     = parameters_.get ("name");
    
                if ((category == null) || (name == null) )
                {
                    throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418027,
                                                                                            new Object[]{}));
                }
    
                removeConfigProp (category, name);
            }
            else
            {
                notificationMgr_.removeSubscription (configName_);
            }
        }
        catch (FMEServerException e2)
        {
            throw new FMEWebServiceException(e2);
        }
    }

    @Override
    protected void validate() throws FMEWebServiceException
    {
        notificationMgr_ = helper_.getNotificationMgrSession().getNotificationManager();
    }
    
    private void getAllConfigs(IServiceResponse response) throws FMEWebServiceException
    {
        try
        {
            List<IFMESubscription> configs = notificationMgr_.getSubscriptions(null);
         
            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            RestResponseElement root = new RestResponseElement ("subscriptions");
            
            root.setProperty("subscription", configs);
            
            // Tagging IFMESubscription and hiding propertyAccessor keeps each subscription's
            // properties out of the listing; the props are compiled and installed on the
            // serializer before serialize runs, so they apply to this output.
            SerializationProps sProps = new SerializationProps();
            sProps.tagClass(IFMESubscription.class);
            sProps.hideProps(IFMESubscription.class, new String[]{"propertyAccessor"});
            sProps.compile();
            
            response.getSerializer().setSerializationProps(sProps);
            
            restResponse.addElement(root);
            
            restResponse.serialize(response);
        }
        catch(Exception e2)
        {
            throw new FMEWebServiceException(e2);
        }
    }
    
    private void getConfig (String configName, IServiceResponse response) throws FMEWebServiceException
    {
        try
        {
            // A null lookup result becomes NOT_FOUND with the config name in the message.
            IFMESubscription config = notificationMgr_.getSubscription(configName);
            if (config == null)
            {
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                                 helper_.getResourceBundle().getMessage(418061, new Object[]{ configName }));
            }
    
            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            RestResponseElement root = new RestResponseElement ("subscription");
            root.setValue (config);
            
            SerializationProps sProps = new SerializationProps();
            sProps.tagClass(IFMESubscription.class);
            sProps.hideProps(IFMESubscription.class, new String[]{"propertyAccessor"});
            sProps.compile();
            
            response.getSerializer().setSerializationProps(sProps);
            restResponse.addElement(root);
            restResponse.serialize(response);
        }
        catch(Exception e2)
        {
            throw new FMEWebServiceException(e2);
        }
    }
    
    private void getConfigProperties (String configName, IServiceResponse response)  throws FMEWebServiceException
    {
        try
        {
         // need to find out what password properties are hidden for this subscriber
            String passwordProperty = null;
            
            IFMESubscription config = notificationMgr_.getSubscription(configName);
            
            if (config == null)
            {
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                                 helper_.getResourceBundle().getMessage(418061, new Object[]{ configName }));
            }
            
            // The subscriber's schema marks a password setting with the gui_type attribute
            // PASSWORD; if several are marked, the last one found is the one masked.
            IFMESubscriber sub = notificationMgr_.getSubscriber (config.getSubscriberName());
            
            List<IFMEProperty> subscriberProperties = 
                sub.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
        
            // which property is password? Assume only one password prop
            for (IFMEProperty property : subscriberProperties)
            {
                if (property.getAttribute ("gui_type").equals ("PASSWORD"))
                {
                    passwordProperty = property.getName();
                }
            }
        
            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            
            // The password value in the FMESUBSCRIBERDATA category is overwritten with eight
            // asterisks on this accessor before it is serialized, so the real value is not written
            // to the response.
            IFMEPropertyAccessor propAccessor = config.getPropertyAccessor();

            // set the password property to a fixed value to prevent leakage of the actual value
            if (passwordProperty != null)
                propAccessor.setProperty("FMESUBSCRIBERDATA", passwordProperty, "********");
            
            RestResponseElement root = helper_.serializePropertyAccessor (propAccessor);
            
            
            restResponse.addElement(root);
            restResponse.serialize(response);
        }
        catch(Exception e2)
        {
            throw new FMEWebServiceException(e2);
        }
    }
    
    private void addUpdateConfig (String name, String subscriber, String topics) throws FMEWebServiceException
    {
        // All three parameters are required; an empty topics string passes this check and yields
        // an empty topic list.
        if ( (name == null) || (subscriber == null) || (topics == null) )
        {
            throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418068, new Object[]{}));
        }
        
        // The subscription object is built first and then either replaces an existing one of the
        // same name or is added as new, so both PUT and POST act as create-or-update.
        IFMESubscription config = notificationMgr_.createSubscription (name, subscriber, parseTopicList(topics, ","));
        
        try
        {
            if (notificationMgr_.subscriptionExists (name))
            {
                notificationMgr_.updateSubscription (config);
            }
            else
            {
                notificationMgr_.addSubscription (config);
            }
        }
        catch (FMEServerException e2)
        {
            throw new FMEWebServiceException(e2);
        }

    }
    
    private ArrayList<String> parseTopicList (String topics, String delimiter)
    {
        ArrayList<String> result = new ArrayList<String>();
        
        if ( topics != null && topics.length() > 0 )
        {
            // String.split drops trailing empty strings: "a,b," gives [a, b], while "a,,b" gives
            // three topics with an empty one in the middle.
            String[] parts = topics.split(delimiter);
            Collections.addAll(result, parts);
        }
        
        return result;
    }
    
    /** Private helper class to store the parameters needed to update a particular property */
    private static final class PropertyUpdate
    {
        /**
         * The fields are final, and the constructor rejects any null field with a
         * NullPointerException whose message shows all three values.
         */
        public final String category, name, value;
        public PropertyUpdate(String sCat, String sName, String sVal)
        {
            if( sCat == null || sName == null || sVal == null )
                throw new NullPointerException(MessageFormat.format("Category, name, or value was null: category={0}, name={1}, value={2}", sCat, sName, sVal));
            this.category = sCat;
            this.name = sName;
            this.value = sVal;
        }

        @Override
        public boolean equals( Object o )
        {
            if( this == o )
                return true;
            if( o == null || getClass() != o.getClass() )
                return false;

            PropertyUpdate that = (PropertyUpdate)o;

            return category.equals( that.category ) && name.equals( that.name ) && value.equals( that.value );
        }

        @Override
        public int hashCode()
        {
            // The hash uses only category and name, which stays consistent with equals: two
            // updates to the same property with different values share a bucket but remain
            // separate set entries, while exact duplicates collapse into one.
            int result = category.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
        
        @Override
        public String toString()
        {
            return '['+category+": "+name+'='+value+']';
        }
    }
    
    /**
     * Handler for POST /rest/notifier/configs/{configName}/properties that parses the passed string and attempts to
     * call {@link #updateMultipleConfigProperties(java.util.Collection)} on the parsed results.
     * @param content The content that the servlet got as a post.
     * @throws FMEWebServiceException if the parsing or update fails.
     */
    private void updateMultipleConfigProps( String content ) throws FMEWebServiceException
    {
        JSONArray props;
        try {
            // JSON is tried first; a body that is not a JSON array falls through to the XML path
            // with props still null.
            props = new JSONArray( content );
        } catch( JSONException e ) {
            props = null; // will attempt Xml parse later
        }
        
        Set<PropertyUpdate> setPropBatch = new HashSet<PropertyUpdate>();
        try
        {
            if( props == null )
            {
                // must be Xml past this point or it's malformed
                JSONObject json = XML.toJSONObject( content );
                // we know one and only root tag
                String[] xmlTags = JSONObject.getNames( json );
                // The XML must have exactly one root tag holding exactly one child tag name, e.g.
                // <props><prop>...</prop><prop>...</prop></props>; any other shape leaves props
                // null.
                if( xmlTags != null && xmlTags.length == 1 )
                {
                    json = json.getJSONObject( xmlTags[0] );
                    // need to check for 1 more root tag, assume one and only items tag
                    String[] childTags = JSONObject.getNames( json );
                    if( childTags != null && childTags.length == 1 )
                    {
                        // either get one object or array for batch parse.
                        Object propsContent = json.get( childTags[0] );
                        // org.json turns repeated child tags into a JSONArray and a single one
                        // into a JSONObject, and the single object is wrapped into a one-element
                        // array so both cases share the loop below.
                        if( propsContent instanceof JSONArray )
                            props = (JSONArray)propsContent;
                        else if( propsContent instanceof JSONObject )
                        {
                            props = new JSONArray();
                            props.put( propsContent );
                        }
                    }
                }
            }
            
            // Assuming whatever this is should contain the batch.
            if( props == null || props.length() == 0 )
                throw new JSONException("");
            
            // Each entry needs category, name and value; getString throws JSONException for a
            // missing key, which makes the whole request BAD_REQUEST before any property is set.
            for( int i=0; i<props.length(); ++i )
            {
                JSONObject prop = props.getJSONObject( i );
                String category = prop.getString( "category" );
                String name     = prop.getString( "name" );
                String value    = prop.getString( "value" );
                if( category != null && name != null && value != null )
                    setPropBatch.add( new PropertyUpdate(category, name, value) );
            }
            
            // Updates are applied only after the whole body has parsed, so a malformed entry
            // leaves the subscription unchanged.
            updateMultipleConfigProperties(setPropBatch);
        }
        catch( JSONException jsnEx )
        {
            // Any parse failure, including an empty batch or an XML shape other than one root with
            // one child tag, becomes BAD_REQUEST with the parser's message.
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                             helper_.getResourceBundle().getMessage(418074, new Object[]{jsnEx.getLocalizedMessage()}));

        }
    }
    
    /**
     * Applies a batch of property updates to the subscription named in the URI.
     * @param updates the properties to set
     * @throws FMEWebServiceException if the subscription is missing or the update fails.
     */
    private void updateMultipleConfigProperties( Collection<PropertyUpdate> updates ) throws FMEWebServiceException
    {
        try
        {
            // With no config name in the URI nothing is updated; otherwise all properties are set
            // on the accessor and saved by one updateSubscription call, in HashSet iteration order
            // rather than body order.
            if( configName_ != null && configName_.length() > 0 )
            {
                IFMESubscription config = notificationMgr_.getSubscription( configName_ );
                if( config == null )
                {
                    throw new FMEWebServiceException( helper_.getResourceBundle().getMessage( 418069, new Object[]{ configName_ } ) );
                }

                IFMEPropertyAccessor propMgr = config.getPropertyAccessor();

                for( PropertyUpdate pu : updates )
                    propMgr.setProperty( pu.category, pu.name, pu.value );

                notificationMgr_.updateSubscription( config );
            }
        }
        catch( FMEServerException e2 )
        {
            throw new FMEWebServiceException( e2 );
        }
    }
    
    private void updateConfigProperty (String category, String propName, String propValue)
    throws FMEWebServiceException
    {
        // The subscription is looked up before the parameters are checked, so a missing
        // subscription is reported even when category, name or value is also missing.
        if ( configName_ != null && configName_.length() > 0 )
        {
            try
            {
                IFMESubscription config = notificationMgr_.getSubscription (configName_);
                if (config == null)
                {
                    throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418069, new Object[]{ configName_ }));
                }

                if ( category == null || propName == null || propValue == null )
                {
                    throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418028,
                                                                                            new Object[]{}));
                }

                IFMEPropertyAccessor propMgr = config.getPropertyAccessor();
                propMgr.setProperty (category, propName, propValue);
                notificationMgr_.updateSubscription (config);
            }
            catch (FMEServerException e2)
            {
                throw new FMEWebServiceException(e2);
            }
        }
        
    }
    
    private void removeConfigProp (String category, String propName)
        throws FMEWebServiceException
    {
        // Same lookup-then-save pattern as updateConfigProperty, but it removes the property; with
        // no config name in the URI nothing happens.
        if ( configName_ != null && configName_.length() > 0 )
        {
            try
            {
                IFMESubscription config = notificationMgr_.getSubscription (configName_);
               

                if (config == null)
                {
                    throw new FMEWebServiceException (
                             helper_.getResourceBundle ().getMessage (418069, new Object [] {}));
                }

                IFMEPropertyAccessor propMgr = config.getPropertyAccessor ();
                propMgr.removeProperty (category, propName);
                notificationMgr_.updateSubscription (config);
            }
            catch (FMEServerException e2)
            {
                throw new FMEWebServiceException (e2);
            }
        }
    }
}
