package COM.elrolix.webservices.fmerest.v3.resources.tokens;

//=============================================================================
/**
  * Represents whether a token is 'system' or 'user' based.
  *
  * @namespace    ::COM::safe::webservices::fmerest::v3::resources::tokens
  * @enum         TokenType
  */
public enum TokenType
{
  /**
   * Declaration order fixes ordinal(): USER is 0 and SYSTEM is 1.
   */
  USER,
  SYSTEM
}
//=============================================================================
