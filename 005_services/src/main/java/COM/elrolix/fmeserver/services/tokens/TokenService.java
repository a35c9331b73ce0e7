package COM.elrolix.fmeserver.services.tokens;

import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.tokens.daos.TokenDao;

import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * Each DAO call below runs inside the transaction set by the class annotation.
 */
@Service
@TransactionalWithCheckedExceptions
public class TokenService {

    private TokenDao tokenDao;

    public TokenService(TokenDao tokenDao) {
        this.tokenDao = tokenDao;
    }
    /**
     * Marks active token as inactive
     * @param accountID ID that has an active token
     */
    public void disableTokenByAccountID(UUID accountID) {
        tokenDao.disableTokenByAccountID(accountID);
    }

    /**
     * Deletes any token assigned to an account
     * @param accountID Account to delete tokens from
     */
    public void deleteUserToken(UUID accountID){
        // Removes every token of the account, whereas disabling only marks the active one
        // inactive.
        tokenDao.deleteByAccountID(accountID);
    }
}
