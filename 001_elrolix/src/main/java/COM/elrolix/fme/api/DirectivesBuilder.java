package COM.elrolix.fme.api;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.utility.string.StringUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Convenience class to help build directive settings.
 * <p>
 * Usage looks like:</p>
 * <p>
 * <pre>
 *     Map&lt;String,String&gt; mDirectives = DirectivesBuilder.start().jobMaxAge(10).build();
 * </pre>
 * </p>
 */
public class DirectivesBuilder {

    /** Key-value pairs of directives being built up. */
    private final Map<String,String> directives_ = new Hashtable<String,String>();

    /** Factory method to instantiate. Provides an easier way to chain method calls. */
    public static DirectivesBuilder start () {
        // Each call gives a fresh builder, so directives never leak between chains.
        return new DirectivesBuilder();
    }

    /** Returns the directives constructed by this builder, or null if none were set. */
    public Map<String,String> build () { return directives_.isEmpty() ? null : directives_; }

    /**
     * Skips the entry if either value is -1, and stores any other numbers as given. The value is
     * "offset count", so offset 20 with count 10 becomes "20 10". A second call with the same key
     * overwrites the first.
     */
    private DirectivesBuilder genericLimitDirective (String sRangeKeyName, int nOffset, int nCount) {
        if (nOffset != -1 && nCount != -1) {
            // The Hashtable rejects null keys and values, so every put must be given a non-null
            // value.
            directives_.put(sRangeKeyName, nOffset + " " + nCount);
        }
        return this;
    }

    /** Sets the repository limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder repositoryLimit (int nOffset, int nCount) { return genericLimitDirective("REPOSITORY_LIMIT", nOffset, nCount); }

    /** Sets the schedule limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder scheduleLimit (int nOffset, int nCount) { return genericLimitDirective("TASK_LIMIT", nOffset, nCount); }

    /** Sets the schedule category limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    @SuppressWarnings("unused")
    public DirectivesBuilder scheduleCategoryLimit (int nOffset, int nCount) { return genericLimitDirective("TASK_CATEGORY_LIMIT", nOffset, nCount); }

    /** Sets the shared resource limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder sharedResourceLimit (int nOffset, int nCount) { return genericLimitDirective("SHAREDRESOURCE_LIMIT", nOffset, nCount); }

    /** Sets the item summary limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder itemSummaryLimit (int nOffset, int nCount) { return genericLimitDirective("ITEMSUMMARY_LIMIT", nOffset, nCount); }

    /** Sets the job limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder jobLimit (int nOffset, int nCount) { return genericLimitDirective("JOB_LIMIT", nOffset, nCount); }

    /**
     * Sets the field to sort the job results by. Ignored if empty.
     */
    public DirectivesBuilder jobSort (String sortField) {
        // Null and "" are both ignored, so an earlier JOB_SORT entry stays in place.
        if (StringUtils.isNotEmpty(sortField)) {
            directives_.put("JOB_SORT", sortField);
        }
        return this;
    }

    /** Sets the tag limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder tagLimit (int nOffset, int nCount) {
        return genericLimitDirective("TAG_LIMIT", nOffset, nCount);
    }

    /** Sets the tag repository. */
    public DirectivesBuilder tagRepository (String repository) {
        if (repository != null && !repository.isEmpty()) {
            directives_.put("TAG_REPOSITORY", repository);
        }
        return this;
    }

    /** Sets the tag engine. */
    public DirectivesBuilder tagEngine (String engineInstance) {
        if (engineInstance != null && !engineInstance.isEmpty()) {
            directives_.put("TAG_ENGINE", engineInstance);
        }
        return this;
    }
    /**
     * Sets the user to filter jobs on.
     *
     * @param user If this is non-empty, the job list is filtered to only show jobs from this user.
     */
    public DirectivesBuilder jobUser (String user) {
        if (user != null && !user.isEmpty()) {
            directives_.put("JOB_USER", user);
        }
        return this;
    }

    /**
     * Sets whether the response will not include the published parameter list.
     */
    public DirectivesBuilder excludePublishedParameters(boolean excludePublishedParameters)
    {
        // Always stored, as lowercase "true" or "false".
        directives_.put("JOB_EXCLUDE_PUB_PARAMS", String.valueOf(excludePublishedParameters));
        return this;
    }

    /**
     * Sets whether the response will not include a job's transformation request
     */
    public DirectivesBuilder excludeTransformationRequest(boolean excludeTransformationRequest)
    {
        // Always stored, as lowercase "true" or "false".
        directives_.put("SCHEDULE_EXCLUDE_TRANSFORMATION_REQ", String.valueOf(excludeTransformationRequest));
        return this;
    }

    public DirectivesBuilder subscriptionsLimit(int nOffset, int nCount) {
        return genericLimitDirective("CONFIG_LIMIT", nOffset, nCount);
    }

    public DirectivesBuilder publicationsLimit(int nOffset, int nCount) {
        return genericLimitDirective("PUBLISHER_CONFIG_LIMIT", nOffset, nCount);
    }

	public DirectivesBuilder publishersLimit(int nOffset, int nCount) {
		return genericLimitDirective("PUBLISHER_LIMIT",nOffset, nCount);
	}

    public DirectivesBuilder subscribersLimit(int nOffset, int nCount) {
        return genericLimitDirective("SUBSCRIBER_LIMIT", nOffset, nCount);
    }

    public DirectivesBuilder topicsLimit(int nOffset, int nCount) {
        return genericLimitDirective("TOPIC_LIMIT", nOffset, nCount);
    }
    /**
     * Sets a list of job ids to filter on, so that only these particular jobs will be returned.
     *
     * @param vID An array of job ids.
     */
    public DirectivesBuilder jobIDList (Long... vID) {
        // A null array throws; an empty one leaves JOB_IDS unset. Ids are space-separated, so 3,
        // 7, 12 becomes "3 7 12".
        if (vID.length > 0) {
            directives_.put("JOB_IDS", StringUtil.join(' ', vID));
        }
        return this;
    }

    /**
     * Sets a list of job ids to filter on, so that only these particular jobs will be returned.
     *
     * @param ids A list of job ids.
     */
    public DirectivesBuilder jobIDList(List<Long> ids) {
        // A null list throws here. Both overloads write JOB_IDS, so the last call wins.
        if(ids.size() > 0) {
            directives_.put("JOB_IDS", StringUtils.join(ids, ' '));
        }
        return this;
    }

    /**
     * Sets a category to filter on, so that only jobs in this category will be returned.
     */
    public DirectivesBuilder jobCategory (String sCategory) {
        // sCategory must not be null, because Hashtable.put throws on a null value.
        directives_.put("JOB_CATEGORY", sCategory);
        return this;
    }

    /**
     * Sets a cutoff age to filter on, specified in whole seconds, so that only jobs that have been
     * completed for less than the given number of seconds will be returned.
     */
    public DirectivesBuilder jobMaxAge (long seconds) {
        // Any value, including zero or a negative one, is sent as it is.
        directives_.put("JOB_MAX_AGE_SECONDS", Long.toString(seconds));
        return this;
    }

    /** Sets the user account limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder accountLimit (int nOffset, int nCount) { return genericLimitDirective("USERACCOUNT_LIMIT", nOffset, nCount); }

    /** Sets the user role limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder roleLimit (int nOffset, int nCount) { return genericLimitDirective("USERROLE_LIMIT", nOffset, nCount); }

    /** Sets the APPRES CATEGORY limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder categoryLimit (int nOffset, int nCount) { return genericLimitDirective("APPRESCATEGORY_LIMIT", nOffset, nCount); }

    /** Sets the APPRES limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder appresLimit (int nOffset, int nCount) { return genericLimitDirective("APPRESOURCE_LIMIT", nOffset, nCount); }

    /** Sets the project limit, which specifies the maximum number of items to return in the result, starting at nOffset. */
    public DirectivesBuilder projectLimit (int nOffset, int nCount) { return genericLimitDirective("PROJECT_LIMIT", nOffset, nCount); }

    /** Sets whether the project command output only a summary of project information, or whether it includes project
     * items.
     */
    public DirectivesBuilder projectSummary (boolean returnSummary) {
        // The mapping is inverted: asking for a summary means the items are not included.
        if (returnSummary) {
            // Uppercase "TRUE"/"FALSE", unlike the lowercase strings from String.valueOf used
            // above.
            directives_.put("PROJECT_INCLUDE_ITEMS", "FALSE");
        } else {
            directives_.put("PROJECT_INCLUDE_ITEMS", "TRUE");
        }
        return this;
    }
    /**
     * Sets the commit limit, which specifies the maximum number of items to return in the result, starting at nOffset.
     */
    public DirectivesBuilder commitLimit (int nOffset, int nCount) {
        return genericLimitDirective("COMMIT_LIMIT", nOffset, nCount);
    }

    /**
     * Sets the commit repository, which specifies the exact repository to show commits for.
     */
    public DirectivesBuilder commitRepository (String repository) {
        if (repository != null && !repository.isEmpty()) {
            directives_.put("COMMIT_REPOSITORY", repository);
        }
        return this;
    }

    /**
     * Sets the commit repository item, which specifies that only commits which involved this repository item should be returned.
     */
    public DirectivesBuilder commitRepositoryItem (String repositoryItem) {
        if (repositoryItem != null && !repositoryItem.isEmpty()) {
            directives_.put("COMMIT_REPOSITORY_ITEM", repositoryItem);
        }
        return this;
    }
    /**
     * The constants map to the keywords "ALL" and "REGISTERED" in nodeFilter.
     */
    public static enum NodeFilter {
        all,
        registered,
    }

    /**
     * Filters the returned nodes based on their registration status.
     */
    public DirectivesBuilder nodeFilter(NodeFilter filter)
    {
        if (filter != null) {
            String sKeyword;
            switch (filter) {
                case all:
                    sKeyword = "ALL";
                    break;
                case registered:
                    sKeyword = "REGISTERED";
                    break;
                default:
                    // Reached only if a constant is added to NodeFilter without a matching case
                    // here.
                    throw new IllegalArgumentException(MessageFormat.format("Illegal node filter type \"{0}\"", filter));
            }
            directives_.put("NODE_FILTER", sKeyword);
        }
        return this;
    }

    public DirectivesBuilder migrationTaskUser (String userName)
    {
        // StringUtils.isEmpty counts both null and "" as empty.
        if(!StringUtils.isEmpty(userName))
        {
            directives_.put("MIG_TASK_USER", userName);
        }
        return this;
    }
    
    public DirectivesBuilder migrationContentType (IFMEConfigurationConstants.MigrationContentType contentType)
    {
        if(contentType != null)
        {
            // The constant's toString() form is what gets sent.
            directives_.put("MIG_TASK_CONTENT_TYPE", contentType.toString());
        }
        return this;
    }
    /** Set the max number of user tokens to return in a list **/
    public DirectivesBuilder userTokenLimit(int nOffset, int nCount) {
        return genericLimitDirective("USERTOKEN_LIMIT", nOffset, nCount);
    }

    /** Set the limit on the number of system event configurations to return in a list **/
    public DirectivesBuilder systemEventConfigLimit(int nOffset, int nCount) {
        // System event configs and system events share the "LIMIT" key, so calling both on one
        // builder keeps only the last.
        return genericLimitDirective("LIMIT", nOffset, nCount);
    }    
    
    /** Set the max number of system events to return in a list **/
    public DirectivesBuilder systemEventLimit(int nOffset, int nCount) {
        return genericLimitDirective("LIMIT", nOffset, nCount);
    }            

    /** Sets the token type to be retrieved, either SYSTEM or USER **/
    public DirectivesBuilder tokenTypeFilter(String type) {
        if (type != null) {
            // The match is exact and case-sensitive. Any other value, such as "user", is dropped
            // without an error.
            if (type.equals("USER") || type.equals("SYSTEM")) {
                directives_.put("USERTOKEN_TYPE", type);
            }
        }
        return this;
    }

   /** Sets whether to return non-expired, expired, or all tokens **/
    public DirectivesBuilder tokenExpiredFilter(Boolean expired) {
        if (expired != null) {
            // Unboxing is safe here because of the null check above.
            if (expired) {
                directives_.put("USERTOKEN_EXPIRED", "TRUE");
            } else {
                directives_.put("USERTOKEN_EXPIRED", "FALSE");
            }
        }
        return this;
    }

   /** Sets which field the token results should be sorted by **/
   public DirectivesBuilder tokenSort(String sort) {
      // Unlike jobSort, an empty string is stored.
      if (sort != null) {
         directives_.put("USERTOKEN_SORT", sort);
      }
      return this;
   }
   
   /**
    * Sets a list of system event ids to filter on, so that only these
    * particular system event will be returned.
    * 
    * @param ids
    *           A list of system event ids.
    */
   public DirectivesBuilder systemEventIDList(List<Long> ids) {
      // A null list throws; an empty list leaves IDS unset.
      if(ids.size() > 0) {
         directives_.put("IDS", StringUtils.join(ids, ' '));
      }
      return this;
   }

   /**
    * Sets a cutoff age to filter on, specified in whole seconds, so that only events that have been
    * completed for less than the given number of seconds will be returned.
    */
   public DirectivesBuilder systemEventMaxAge(long seconds) {
      directives_.put("MAX_AGE_SECONDS", Long.toString(seconds));
      return this;
   }
   
    /**
     * Sets the schedule sort order.
     */
   public DirectivesBuilder scheduleSortOrder(String sortField) {
      // sortField must not be null, because Hashtable.put throws on a null value.
      directives_.put("SCHEDULE_SORT", sortField);
      return this;
    }

    public DirectivesBuilder user(String user) {
        if(user != null)
        {
            // An empty string is stored; only null is skipped.
            directives_.put("USER", user);
        }
        return this;
    }
}
