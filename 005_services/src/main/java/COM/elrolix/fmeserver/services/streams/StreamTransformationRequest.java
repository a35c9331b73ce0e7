/*
 * Describes the workspace a stream runs, as repository, workspace and published parameters. It
 * converts this to and from the engine request XML stored with a stream. Serialization encrypts
 * parameters whose name contains PASSWORD in any case, and deserialization reads the repository
 * and workspace back out of the request's workspace path. equals compares all three fields, so
 * requests are equal only when their parameter maps match exactly.
 */
package COM.elrolix.fmeserver.services.streams;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.security.FMEEncryption;

import java.util.HashMap;
import java.util.Map;

public class StreamTransformationRequest {
    public final String repository;
    public final String workspace;
    public final Map<String, String> publishedParameters;

    public StreamTransformationRequest(String repository, String workspace) {
        this(repository, workspace, null);
    }

    public StreamTransformationRequest(String repository, String workspace, Map<String, String> publishedParameters) {
        this.repository = repository;
        this.workspace = workspace;
        // A null map becomes an empty HashMap, so publishedParameters is never null after
        // construction.
        this.publishedParameters = publishedParameters == null ? new HashMap<>() : publishedParameters;
    }

    /**
     * The repository and workspace come from splitting the workspace path, not from separate
     * fields.
     */
    public static StreamTransformationRequest deserializeFromXml(String requestXml) throws FMEServerException {
        FMETransformationRequest transformationRequest = FMETransformationRequest.getTransformationRequestFromEngineRequest(requestXml);
        RepoAndWorkspace repoAndWorkspace = getRepositoryAndWorkspace(transformationRequest);
        return new StreamTransformationRequest(repoAndWorkspace.repository, repoAndWorkspace.workspace, transformationRequest.getPublishedParameters());
    }


    public String serializeToXml() {
        // no request id is set on the serialized request
        FMETransformationRequest request = new FMETransformationRequest(null, repository, workspace);
        // encrypt password fields
        Map<String, String> parameters = new HashMap<>(publishedParameters);
        for (Map.Entry<String, String> param : publishedParameters.entrySet()) {
            String name = param.getKey();
            // toUpperCase makes the match case-insensitive, so "dbPassword" and "PASSWORD_1" both
            // match.
            if (name.toUpperCase().contains("PASSWORD")) {
                try {
                    parameters.put(name, FMEEncryption.encryptPassword(param.getValue()));
                } catch (FMEServerException e) {
                    // if encryption fails, the value is kept unencrypted
                }
            }
        }
        request.setPublishedParameters(parameters);
        return request.toString();
    }

    static class RepoAndWorkspace {
        final String repository;
        final String workspace;

        RepoAndWorkspace(String repository, String workspace) {
            this.repository = repository;
            this.workspace = workspace;
        }
    }

    private static RepoAndWorkspace getRepositoryAndWorkspace(FMETransformationRequest transformationRequest) {
        // Quotes are stripped and the path is split on "/". Part 0 is the repository and part 2
        // the workspace, so the path needs at least three segments. For example,
        // Samples/x/austin.fmw gives repository Samples and workspace austin.fmw, and the middle
        // segment is ignored.
        String[] workspacePathParts = transformationRequest.getWorkspacePath().replaceAll("\"", "").split("/");

        String repository = workspacePathParts[0];
        String workspace = workspacePathParts[2];

        return new RepoAndWorkspace(repository, workspace);
    }

    @Override
    public String toString() {
        // One "repository/workspace" line, followed by one "key: value" line per parameter with
        // values as stored in the map.
        String result = repository + "/" + workspace + "\n";
        for (Map.Entry<String, String> param : publishedParameters.entrySet()) {
            result = result.concat(param.getKey() + ": " + param.getValue() + "\n");
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so comparing with null returns false.
        if (!(other instanceof StreamTransformationRequest)) {
            return false;
        }
        StreamTransformationRequest otherRequest = (StreamTransformationRequest)other;
        if (!otherRequest.repository.equals(this.repository)) {
            return false;
        }
        if (!otherRequest.workspace.equals(this.workspace)) {
            return false;
        }
        return otherRequest.publishedParameters.equals(this.publishedParameters);
    }
}
