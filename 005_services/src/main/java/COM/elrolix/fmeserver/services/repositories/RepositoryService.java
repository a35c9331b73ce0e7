/*
 * Resolves a repository name to its numeric id through RepositoryDao.
 */
package COM.elrolix.fmeserver.services.repositories;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.dataaccess.repositories.daos.RepositoryDao;
import COM.elrolix.utility.MessageLogger;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class RepositoryService {
    private final RepositoryDao dao_;
    private final MessageLogger logger_;

    public RepositoryService(RepositoryDao repositoryDao, MessageLogger logger) {
        dao_ = repositoryDao;
        logger_ = logger;
    }

    /**
     * A name with no id throws a NOT_FOUND FMEServerException whose message 403414 includes the
     * name. Otherwise the id is taken from the Optional, so the returned Long is never null.
     */
    public Long getRepositoryId(String name) throws FMEServerException {
        Optional<Long> repositoryId = dao_.getId(name);

        if (!repositoryId.isPresent()) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(403414, name));
        }
        return repositoryId.get();
    }
}
