/*
 * Carries the criteria for a job listing as plain mutable public fields, set by one constructor
 * with no checks or defaults. JobsFilterUtil reads it to build SQL: it treats blank strings and a
 * NONE or null sourceType as no condition, and it needs status to hold at least one entry.
 */
package COM.elrolix.fmeserver.dataaccess.jobs.models;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;

import java.util.List;

public class JobsFilter {
    public List<IFMEServerAPIConstants.FMEServerJobStatus> status;
    public String user;
    public String excludeField;
    public String engine;
    public String repository;
    public String workspace;
    public SourceType sourceType;
    public String sourceID;
    public String sortField;
    public long limit;
    public long offset;

    public JobsFilter(List<IFMEServerAPIConstants.FMEServerJobStatus> status, String user, String excludeField, String engine, String repository, String workspace, SourceType sourceType, String sourceID, String sortField, long limit, long offset) {
        this.status = status;
        this.user = user;
        this.excludeField = excludeField;
        this.engine = engine;
        this.repository = repository;
        this.workspace = workspace;
        this.sourceType = sourceType;
        this.sourceID = sourceID;
        this.sortField = sortField;
        this.limit = limit;
        this.offset = offset;
    }
}
