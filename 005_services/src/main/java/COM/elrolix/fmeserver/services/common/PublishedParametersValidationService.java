/*
 * Checks that every parameter name a caller supplies exists among an item's published parameters,
 * and fails with UNPROCESSABLE_REQUEST listing the unknown names. The allowed names are fetched
 * through PublishedParameterService and reduced to a set before the comparison.
 */
package COM.elrolix.fmeserver.services.common;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.services.items.PublishedParameter;
import COM.elrolix.fmeserver.services.items.PublishedParameterService;
import COM.elrolix.utility.MessageLogger;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class PublishedParametersValidationService {
  private final PublishedParameterService publishedParameterService_;
  private final MessageLogger logger_;

  public PublishedParametersValidationService(
      MessageLogger logger, PublishedParameterService publishedParameterService) {
    this.logger_ = logger;
    this.publishedParameterService_ = publishedParameterService;
  }

  public void validate(Long itemId, Set<String> givenParamNames) throws FMEServerException {
    // An empty set returns early and skips the published-parameter lookup entirely.
    if (givenParamNames.isEmpty()) {
      return;
    }

    final List<PublishedParameter> allowedParams =
        publishedParameterService_.getPublishedParameters(itemId);
    // Holds the names that were given but not published, compared case-sensitively: allowed {a, b}
    // and given {a, c} yields [c].
    final List<String> missingParams =
        findExtraParams(getParamNames(allowedParams), givenParamNames);

    if (missingParams != null && !missingParams.isEmpty()) {
      // Unknown names are joined with a comma and a space, as in "c, d", in the iteration order of
      // the given set.
      throw new FMEServerException(
          FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(MessageConstants.kResInvalidPubParamName, String.join(", ", missingParams)));
    }
  }

  private List<String> findExtraParams(Set<String> expected, Set<String> given) {
    return given.stream().filter(param -> !expected.contains(param)).collect(Collectors.toList());
  }

  private static Set<String> getParamNames(List<PublishedParameter> parameters) {
    return parameters.stream().map(param -> param.name).collect(Collectors.toSet());
  }
}
