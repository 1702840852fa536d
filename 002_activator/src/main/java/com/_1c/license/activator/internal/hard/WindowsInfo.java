/*
 * Gathers a Windows machine's OS, system, BIOS, CPU, network, disk, partition and video details
 * into a ComputerInfo by running WMI Select queries through a Jwmi built from the given
 * TaskExecutor. getComputerInfo calls addInfo once per WMI class and label pair. addInfo builds
 * the query, reads back a flat list of values and adds one resource for each record that has any
 * non-empty value. An exception from any addInfo call propagates, so no partial ComputerInfo is
 * returned.
 */
package com._1c.license.activator.internal.hard;

import com._1c.license.activator.hard.CompResource;
import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.ComputerInfoException;

import java.util.List;

/**
 * Получение информации о Windows.
 */
public final class WindowsInfo implements IOsInfo {

	/**
	 * Created once per instance and reused for every query.
	 */
	private final Jwmi jwmi;

	/**
	 * Конструирует объект для получения информации об аппаратном обеспечении.
	 * 
	 * @param taskExecutor исполнитель задачи.
	 */
	public WindowsInfo(TaskExecutor taskExecutor) {
		jwmi = new Jwmi(taskExecutor);
	}

	/**
	 * Возвращает информацию об аппаратном обеспечении.
	 * 
	 * @return информация.
	 * @throws ComputerInfoException если информацию получить не удалось.
	 */
	@Override
	public final ComputerInfo getComputerInfo() throws ComputerInfoException {
		ComputerInfo computerInfo = new ComputerInfo();
		// The same WMI class is queried several times so that each field group gets its own label;
		// for example, Version and BuildNumber together become one "OS Ver_0" resource.
		addInfo(computerInfo, "Win32_OperatingSystem", "OS_", new String[] { "Caption" });
		addInfo(computerInfo, "Win32_OperatingSystem", "OS Ver_", new String[] { "Version", "BuildNumber" });
		addInfo(computerInfo, "Win32_OperatingSystem", "OS Ser_", new String[] { "SerialNumber" });
		addInfo(computerInfo, "Win32_OperatingSystem", "OS Inst Date_", new String[] { "InstallDate" });

		addInfo(computerInfo, "Win32_ComputerSystem", "Sys Name_", new String[] { "Caption" });
		addInfo(computerInfo, "Win32_ComputerSystem", "Sys Type_", new String[] { "Model", "SystemType" });
		addInfo(computerInfo, "Win32_ComputerSystem", "Phis Mem_", new String[] { "TotalPhysicalMemory" });

		addInfo(computerInfo, "Win32_BIOS", "BIOS_", new String[] { "Manufacturer", "ReleaseDate",
				"SMBIOSBIOSVersion", "SMBIOSMajorVersion", "SMBIOSMinorVersion" });

		addInfo(computerInfo, "Win32_Processor", "CPU_", new String[] { "DeviceID", "Caption",
				"AddressWidth", "DataWidth", "L2CacheSize", "MaxClockSpeed", "ProcessorId", "Revision", "SocketDesignation" });

		addInfo(computerInfo, "Win32_NetworkAdapter", "NET_", new String[] { "Caption", "MACAddress", "PNPDeviceID" });

		addInfo(computerInfo, "Win32_DiskDrive", "DISK_", new String[] { "Caption", "PNPDeviceID",
				"BytesPerSector", "SectorsPerTrack", "TotalCylinders", "TotalHeads", "TotalTracks", "TotalSectors", "Size" });
		addInfo(computerInfo, "Win32_DiskPartition", "PART_", new String[] { "Caption", "StartingOffset",
				"NumberOfBlocks", "Size" });

		addInfo(computerInfo, "Win32_VideoController", "VIDEO_", new String[] { "Caption", "AdapterRAM",
				"PNPDeviceID" });

		return computerInfo;
	}

	private void addInfo(ComputerInfo computerInfo, String service, String label, String[] paramNamesList) throws ComputerInfoException {
		StringBuilder sbIn = new StringBuilder();
		for (String in : paramNamesList){
			if (sbIn.length()!=0){
				sbIn.append(",");
			}
			sbIn.append(in);
		}
		String inFields = sbIn.toString();
		// For {"Version","BuildNumber"} this gives "Select Version,BuildNumber from
		// Win32_OperatingSystem", and the same comma list is passed to Jwmi as the field names.
		String query = String.format("Select %s from %s", inFields, service);
		
		List<String> params = jwmi.getWmiInfo(query, inFields);
		int i=0;
		// the index in resource names counts only non-empty records
		for (int k=0, len=params.size(); i<len; ){
			StringBuilder sbOut = new StringBuilder();
			for (int j=0; j<paramNamesList.length;j++){
				String current = params.get(i);
				if (current!=null && !"".equals(current)){
					if (sbOut.length()!=0){
						sbOut.append(", ");
					}
					sbOut.append(current);
				}
				i++;
			}
			// With two fields and the values "A","",null,null,"C","D", the first record gives "A"
			// as label0, the second is skipped, and the third gives "C, D" as label1.
			if (sbOut.length() > 0){
				computerInfo.addResource(new CompResource.Builder().name(label+k).value(sbOut.toString()).build());
				k++;
			}
		}
		
	}

}
