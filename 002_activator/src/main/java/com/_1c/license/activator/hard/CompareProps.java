/*
 * Builds an index of a machine's hardware resources and compares a saved index with a current one
 * to find added and removed resources. The Builder wraps ComputerInfo and the OS family in
 * HardProcessing. The constructor counts each processed resource under its group key (the name
 * part before the underscore) and its value. getDiff runs on the saved instance with the current
 * one as argument. It offsets matching entries with primitiveCompare, plus memoryCompare when the
 * saved side has no OLD rule, and then turns the remaining counts into lists.
 */
package com._1c.license.activator.hard;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.license.activator.internal.hard.CompResourceRules;
import com._1c.license.activator.internal.hard.CompResourseOne;
import com._1c.license.activator.internal.hard.HardProcessing;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс сравнения свойств ключей
 * 
 */
public final class CompareProps {
	private static final Logger LOGGER = LoggerFactory.getLogger(CompareProps.class);
	/**
	 * Group key from getKey, then resource value, then one CompResourseOne whose inc is called
	 * once per resource with that key and value.
	 */
	private Map<String, Map<String, CompResourseOne>> props;

	private CompareProps(Builder builder) {
		// builder.hardProcessing stays null unless computerInfo was called on the Builder, so
		// build() without it fails here with a NullPointerException.
		ComputerInfo computerInfo = builder.hardProcessing.getProcessed();

		Map<String, Map<String, CompResourseOne>> map = new HashMap<>();
		for (CompResource r : computerInfo.getResources()) {
			// getKey throws ComputerInfoException for a name with no underscore or with more than
			// one, so a single malformed resource aborts construction.
			Map<String, CompResourseOne> collect = map.get(getKey(r.getName()));
			if (collect == null) {
				collect = new HashMap<>();
				map.put(getKey(r.getName()), collect);
			}

			CompResourseOne one = collect.get(r.getValue());
			if (one == null) {
				one = new CompResourseOne(r);
				collect.put(r.getValue(), one);
			}
			one.inc();
		}
		this.props = map;
	}

	/**
	 * Получить разницу
	 * 
	 * @param compareProps
	 * @return разница между сохраненными и текущими свойствами
	 */
	public ComparedComputerInfo getDiff(CompareProps compareProps) {
		// These copies are shallow. The inner maps and CompResourseOne objects are shared with
		// props of both instances, so the dec calls below act on the counters of this object and
		// of compareProps, and a second getDiff on the same pair starts from those counters.
		Map<String, Map<String, CompResourseOne>> saved = new HashMap<>(props);
		Map<String, Map<String, CompResourseOne>> current = new HashMap<>(compareProps.getProps());
		// The mode is decided by the saved side alone: one resource with rule OLD anywhere in it
		// selects the old mode for the whole comparison.
		boolean oldLic = isOld();
		if (oldLic) {
			LOGGER.debug("is old license for compare");
			primitiveCompare(saved, current);
		} else {
			LOGGER.debug("is new license for compare");
			primitiveCompare(saved, current);
			memoryCompare(saved, current);
		}

		List<CompResource> removed = new LinkedList<>();
		List<CompResource> added = new LinkedList<>();
		// A positive count left on the saved side is reported that many times as removed, and a
		// negative one as added. The loop over current below applies the mirror rule.
		for (Entry<String, Map<String, CompResourseOne>> entry : saved.entrySet()) {
			for (Entry<String, CompResourseOne> entryValue : entry.getValue().entrySet()) {
				if (entryValue.getValue().getCount() > 0) {
					for (int i = 0; i < entryValue.getValue().getCount(); i++) {
						removed.add(entryValue.getValue().getCompResource());
					}
				}
				if (entryValue.getValue().getCount() < 0) {
					for (int i = 0; i < Math.abs(entryValue.getValue().getCount()); i++) {
						added.add(entryValue.getValue().getCompResource());
					}
				}
			}
		}
		for (Entry<String, Map<String, CompResourseOne>> entry : current.entrySet()) {
			for (Entry<String, CompResourseOne> entryValue : entry.getValue().entrySet()) {
				if (entryValue.getValue().getCount() > 0) {
					for (int i = 0; i < entryValue.getValue().getCount(); i++) {
						added.add(entryValue.getValue().getCompResource());
					}
				}
				if (entryValue.getValue().getCount() < 0) {
					for (int i = 0; i < Math.abs(entryValue.getValue().getCount()); i++) {
						removed.add(entryValue.getValue().getCompResource());
					}
				}
			}
		}
		// In the new mode only removals are kept, so added hardware never counts as a difference.
		if (!oldLic) {
			added.clear();
		}

		// Exactly one differing resource is tolerated. For example, one removed adapter and
		// nothing else gives a total of 1 and an empty result, while two removals give 2 and both
		// are reported.
		if (added.size() + removed.size() == 1) {
			return new ComparedComputerInfo(new LinkedList<CompResource>(), new LinkedList<CompResource>());
		}
		return new ComparedComputerInfo(added, removed);
	}

	public Map<String, Map<String, CompResourseOne>> getProps() {
		return props;
	}

	public boolean isOld() {
		for (Entry<String, Map<String, CompResourseOne>> entry : this.props.entrySet()) {
			for (Entry<String, CompResourseOne> entryOne : entry.getValue().entrySet()) {
				if (CompResourceRules.OLD.equals(entryOne.getValue().getCompResource().getCmpRule())) {
					return true;
				}
			}
		}
		return false;
	}

	public static class Builder {
		private HardProcessing hardProcessing;

		public Builder computerInfo(ComputerInfo computerInfo, OsFamily family) {
			this.hardProcessing = new HardProcessing(computerInfo, family);
			return this;
		}

		public CompareProps build() {
			return new CompareProps(this);
		}
	}

	/**
	 * Примитивное сравнение старых полей
	 * 
	 * @param savedMap
	 * @param currentMap
	 */
	private void primitiveCompare(Map<String, Map<String, CompResourseOne>> savedMap,
			Map<String, Map<String, CompResourseOne>> currentMap) {
		// Only keys and values present on both sides are touched; entries found on one side only
		// keep their counts for the diff.
		for (Entry<String, Map<String, CompResourseOne>> entry : savedMap.entrySet()) {
			Map<String, CompResourseOne> collect = currentMap.get(entry.getKey());
			if (collect == null) {
				continue;
			}
			for (Entry<String, CompResourseOne> entryValue : entry.getValue().entrySet()) {
				CompResourseOne one = collect.get(entryValue.getKey());
				if (one == null) {
					continue;
				}
				// The current entry's dec must come first, because it reads the saved count before
				// the saved entry's own dec runs on it.
				one.dec(entryValue.getValue().getCount());
				entryValue.getValue().dec(entryValue.getValue().getCount());
			}
		}
	}

	/**
	 * Сравнение памяти
	 * 
	 * @param savedMap
	 * @param currentMap
	 * @throws ComputerInfoException
	 */
	private void memoryCompare(Map<String, Map<String, CompResourseOne>> savedMap,
			Map<String, Map<String, CompResourseOne>> currentMap) throws ComputerInfoException {
		// Each side is looked up under "Phis Mem" first and then "Phys mem" on its own, so saved
		// and current may use different spellings.
		Map<String, CompResourseOne> memorySavedMap = savedMap.get("Phis Mem");
		if (memorySavedMap == null) {
			memorySavedMap = savedMap.get("Phys mem");
		}

		if (memorySavedMap != null) {
			// More than one distinct memory value cannot be paired, so it is rejected rather than
			// compared.
			if (memorySavedMap.size() != 1) {
				throw new ComputerInfoException(IMessagesList.Messages.hard_info_incorrect("Phis Mem"));
			}
			Map<String, CompResourseOne> memoryCurrentMap = currentMap.get("Phis Mem");
			if (memoryCurrentMap == null) {
				memoryCurrentMap = currentMap.get("Phys mem");
			}

			if (memoryCurrentMap != null) {
				if (memoryCurrentMap.size() != 1) {
					throw new ComputerInfoException(IMessagesList.Messages.hard_info_incorrect("Phis Mem"));
				}

				for (Entry<String, CompResourseOne> entry : memorySavedMap.entrySet()) {
					for (Entry<String, CompResourseOne> entryCurrent : memoryCurrentMap.entrySet()) {
						// Only a current value whose count is still positive after
						// primitiveCompare takes part.
						if (entryCurrent.getValue().getCount() <= 0) {
							continue;
						}
						try {
							// Values are parsed after trimming. A non-numeric value raises
							// ComputerInfoException with the NumberFormatException as its cause.
							Long valueSaved = Long.valueOf(entry.getKey().trim());
							Long valueCurrent = Long.valueOf(entryCurrent.getKey().trim());
							// Only growth qualifies. Saved 8192 with current 16384 meets the test,
							// and both entries get dec(1). Current 4096 against saved 8192 does
							// not, so the counts stay as primitiveCompare left them.
							if ((valueCurrent > valueSaved) && entryCurrent.getValue().getCount() > 0) {
								// убираем только ресурс из памяти
								entry.getValue().dec(1);
								entryCurrent.getValue().dec(1);
							}
						} catch (NumberFormatException e) {
							throw new ComputerInfoException(IMessagesList.Messages.parse_memory_exception(), e);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the part before the single underscore, e.g. "CPU_1" gives "CPU". "CPU", "A_B_C" and
	 * "CPU_" all throw; for "CPU_", String.split drops the trailing empty part and leaves one
	 * element.
	 */
	private String getKey(String name) throws ComputerInfoException {
		if (name.contains("_")) {
			String[] strs = name.split("_");
			if (strs.length != 2) {
				throw new ComputerInfoException(IMessagesList.Messages.hard_info_incorrect(name));
			}
			return strs[0];
		}
		throw new ComputerInfoException(IMessagesList.Messages.hard_info_incorrect(name));
	}

	@Localizable
	interface IMessagesList {

		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("The license does not match the hardware. The following hardware part is changed: \"{0}\".")
		String hard_info_incorrect(String part);

		@DefaultString("Error parsing information about RAM.")
		String parse_memory_exception();

	}
}
