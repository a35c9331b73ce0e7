/*
 * Gathers per-item success and failure outcomes into one list and turns the whole list into a
 * single HTTP response. Callers can add outcomes through the public add methods and then call
 * buildResponse. They can also stream AbstractOperationStatus values through
 * toMultiStatusResponse, which fills the same list and ends with the same build step. The response
 * depends on all entries together, so it must be built only after every outcome has been added.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MultiStatusResponseBuilder
{
  private final List<AbstractOperationStatus> statuses_ = new ArrayList<>();

  public ResponseEntity<Object> buildResponse()
  {
    // One failure anywhere decides the branch; after that, successes matter only as entries of a
    // 207 list.
    boolean hasFailures = statuses_.stream().anyMatch(entity -> entity instanceof FailedOperationStatus);

    if (hasFailures)
    {
      // A lone failure keeps its own status, e.g. one 404 failure gives a 404 with an
      // ErrorResponse body instead of a 207 wrapper.
      if (statuses_.size() == 1)
      {
        AbstractOperationStatus status = statuses_.get(0);
        if (status instanceof FailedOperationStatus)
        {
          FailedOperationStatus failure = (FailedOperationStatus)status;
          return ResponseEntity.status(failure.status).body(new ErrorResponse(failure.message));
        }
        else
        {
          return ResponseEntity.status(status.status).build();
        }
      }
      else
      {
        // With two or more entries and at least one failure, every status, successes included, is
        // returned under 207 Multi-Status.
        return ResponseEntity.status(HttpStatus.MULTI_STATUS).body(statuses_);
      }
    }
    else
    {
      // Success entities that are null, such as those from addSuccess(name), are dropped here.
      List<Object> entities =
        statuses_
          .stream()
          .filter(entity -> entity instanceof SuccessOperationStatus)
          .map(entity -> ((SuccessOperationStatus)entity).entity)
          .filter(Objects::nonNull)
          .collect(Collectors.toList());

      // If no entities remain, including for an empty builder, the result is 204 No Content;
      // otherwise it is 200 with the entity list.
      if (entities.isEmpty())
      {
        return ResponseEntity.noContent().build();
      }
      else
      {
        return ResponseEntity.ok(entities);
      }
    }
  }

  private void add(AbstractOperationStatus status)
  {
    statuses_.add(status);
  }

  private void combine(MultiStatusResponseBuilder other)
  {
    for (AbstractOperationStatus status : other.statuses_)
    {
      add(status);
    }
  }

  public void addSuccess(String name, Object entity)
  {
    add(new SuccessOperationStatus(name, entity));
  }

  public void addSuccess(String name)
  {
    add(new SuccessOperationStatus(name));
  }

  public void addFailure(String name, HttpStatus status, String message)
  {
    add(new FailedOperationStatus(name, status, message));
  }

  public void addFMEServerException(String name, FMEServerException e)
  {
    add(new FailedOperationStatus(name, e));
  }

  public static Collector<AbstractOperationStatus, MultiStatusResponseBuilder, ResponseEntity<Object>> toMultiStatusResponse()
  {
    // The combiner appends the right builder's statuses after the left's, so encounter order is
    // kept when a parallel stream merges partial results.
    return Collector.of(
      MultiStatusResponseBuilder::new,
      MultiStatusResponseBuilder::add,
      (l, r) -> { l.combine(r); return l; },
      MultiStatusResponseBuilder::buildResponse);
  }
}
