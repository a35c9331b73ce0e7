/*
 * Read-only engine queries that hand paging and counting to EngineDao and EngineTagDao. The three
 * list methods get rows that pair an engine with its current job id, which may be null. Each row
 * goes through mapEngine, which derives the reported state from the stored state and that job id.
 */
package COM.elrolix.fmeserver.services.engines;

import COM.elrolix.fmeserver.dataaccess.common.models.PairJdbc;
import COM.elrolix.fmeserver.dataaccess.engines.daos.EngineDao;
import COM.elrolix.fmeserver.dataaccess.engines.daos.EngineTagDao;
import COM.elrolix.fmeserver.dataaccess.engines.models.EngineJdbc;
import COM.elrolix.fmeserver.dataaccess.engines.models.EngineStateJdbc;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class EngineService
{
	private final EngineDao engineDao_;
	private final EngineTagDao engineTagDao_;

	public EngineService(EngineDao engineDao, EngineTagDao engineTagDao)
	{
		engineDao_ = engineDao;
		engineTagDao_ = engineTagDao;
	}

	public List<Engine> list(long limit, long offset)
	{
		return engineDao_.listWithJob(limit, offset).stream()
				.map(EngineService::mapEngine)
				.collect(Collectors.toList());
	}

	public long count()
	{
		return engineDao_.count();
	}

	public List<Engine> listUnassignedToStream(long limit, long offset)
	{
		return engineDao_.listUnassignedToStream(limit, offset).stream()
				.map(EngineService::mapEngine)
				.collect(Collectors.toList());
	}

	public long countUnassignedToStream()
	{
		return engineDao_.countUnassignedToStream();
	}

	/**
	 * The DAO result is returned as is, with no conversion to Engine objects.
	 */
	public Map<Long, List<String>> listNamesByTags(List<Long> aServerEngineTagIds)
	{
		return engineDao_.listNamesByTags(aServerEngineTagIds);
	}

	/**
	 * The count comes from the tag DAO, while listByTag reads its rows through the engine DAO.
	 */
	public long countByTag(long aEngineTagId)
	{
		return engineTagDao_.countForTag(aEngineTagId);
	}

	public List<Engine> listByTag(long aEngineTagId, long aLimit, long aOffset)
	{
		return engineDao_.listWithJobByTag(aEngineTagId, aLimit, aOffset).stream()
				.map(EngineService::mapEngine)
				.collect(Collectors.toList());
	}

	/**
	 * The same job id fills currentJobID and decides the state, so the two always agree.
	 */
	private static Engine mapEngine(PairJdbc<EngineJdbc, Long> row)
	{
		EngineJdbc engine = row.getFirst();
		Long job = row.getSecond();

		return new Engine(engine.name, engine.hostname, engine.engineManager, engine.platform, mapState(engine.state, job), job,
				engine.buildNumber, EngineType.toEngineType(engine.type));
	}

	/**
	 * A disconnected engine reports DISCONNECTED even when it has a job id. Otherwise a null job
	 * id means IDLE and any job id means RUNNING_JOB. For example, a connected engine with job 42
	 * reports RUNNING_JOB.
	 */
	private static EngineState mapState(EngineStateJdbc state, Long jobId)
	{
		if (state == EngineStateJdbc.DISCONNECTED)
			return EngineState.DISCONNECTED;
		else
			return (jobId == null ? EngineState.IDLE : EngineState.RUNNING_JOB);
	}
}
