/*
 * Lists the positions a user may use: first the ones the user created, then the public ones, each
 * position only once. Public positions are those whose numbers the publicPosition config lists,
 * comma-separated. Both public methods go through getPublicPositions, which reads the config again
 * on each call. Rows come from query(filters), which selects only the id field.
 */
package kd.tsc.recru.business.application.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.config.PjConfigService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

public class PositionApp {
    /**
     * @return ids of the public positions, whose numbers config publicPosition lists comma-separated
     */
    public Set<Long> getPublicPositionIds() {
        return getPublicPositions().stream().map(position -> position.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * @return the positions the user created, then the public ones
     */
    public List<DynamicObject> getPublicPositionByUserId(long userId) {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("recru_aiposition");
        // Keyed by id in insertion order, so own positions stay first and a position found twice
        // appears once.
        Map<Long, DynamicObject> positions = new LinkedHashMap<>(16);
        List<DynamicObject> ownPositions = Arrays.asList(positionHelper.query(new QFilter[]{new QFilter("creator", "=", userId)}));
        ownPositions.forEach(position -> positions.put(position.getLong("id"), position));
        // putIfAbsent keeps a public position the user also created at its own place. For example,
        // own P01 with public "PUB01,P01" gives [P01, PUB01].
        getPublicPositions().forEach(position -> positions.putIfAbsent(position.getLong("id"), position));
        return new ArrayList<>(positions.values());
    }

    private List<DynamicObject> getPublicPositions() {
        String publicPosition = PjConfigService.getValueByConfig("publicPosition");
        // A missing or blank config gives no public positions, without any query.
        if (HRStringUtils.isBlank(publicPosition)) {
            return Collections.emptyList();
        }
        // There is no trimming: "PUB01, P02" yields " P02", which matches no number. A trailing
        // comma adds nothing, because split drops trailing empty strings.
        List<String> numbers = Arrays.asList(publicPosition.split(","));
        return Arrays.asList(new PositionService().getPositionByNumber(numbers));
    }
}
