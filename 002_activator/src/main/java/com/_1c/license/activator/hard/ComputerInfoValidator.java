/*
 * Checks a ComputerInfo for resources with no value and turns each one into a localized message.
 * The constructor fills errorsMap with a reason for each known name prefix. validateResources
 * walks the resources, and generateErrorString picks a message by the prefix before the
 * underscore. validate throws all messages joined by spaces, while validateSilent returns them as
 * a list.
 */
package com._1c.license.activator.hard;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Валидатор класса ComputerInfo
 * 
 */
public final class ComputerInfoValidator {
    private ComputerInfo computerInfo;
    /**
     * Keys are upper-case name prefixes, and several share one reason: DISK and PART both map to
     * the disk text, and both memory spellings map to mem. The texts are resolved once, when the
     * validator is built.
     */
    private Map<String, String> errorsMap = new HashMap<String, String>();

    public ComputerInfoValidator(ComputerInfo computerInfo) {
        // A null argument fails here with IllegalArgumentException from Guava Preconditions.
        Preconditions.checkArgument(computerInfo != null);
        this.computerInfo = computerInfo;
        errorsMap.put("NET", IMessagesList.Messages.net());
        errorsMap.put("DISK", IMessagesList.Messages.disk());
        errorsMap.put("PART", IMessagesList.Messages.disk());
        errorsMap.put("VIDEO", IMessagesList.Messages.video());
        errorsMap.put("PHIS MEM", IMessagesList.Messages.mem());
        errorsMap.put("PHYS MEM", IMessagesList.Messages.mem());
        errorsMap.put("BIOS", IMessagesList.Messages.bios());
        errorsMap.put("CPU", IMessagesList.Messages.cpu());
        errorsMap.put("SYS NAME", IMessagesList.Messages.os());
        errorsMap.put("OS SER", IMessagesList.Messages.os());
        errorsMap.put("SYS TYPE", IMessagesList.Messages.os());
        errorsMap.put("OS INST DATE", IMessagesList.Messages.os());
        errorsMap.put("OS", IMessagesList.Messages.os());
    }

    /**
     * Валидировать свойство аппаратуры
     * 
     * @throws ComputerInfoException
     */
    public void validate() throws ComputerInfoException {
        List<String> list = validateResources();
        if (!list.isEmpty()) {
            // For example, two failures "A" and "B" become one exception message "A B"; with no
            // failures nothing is thrown.
            throw new ComputerInfoException(Joiner.on(" ").join(list));
        }
    }

    /**
     * Валидировать тихо, без исключения
     * 
     * @return список сообщений об ошибках
     */
    public List<String> validateSilent() {
        return validateResources();
    }

    private String generateErrorString(String name) {
        String[] fields = name.split("_");
        // A name with no underscore, such as "CPU", gets the generic message naming the resource.
        if (fields.length < 2) {
            return IMessagesList.Messages.resource_unknown_incorrect(name);
        }

        // The prefix is upper-cased before lookup, so "Net_1" and "NET_1" both get the network
        // reason. An unknown prefix also falls back to the generic message.
        String error = errorsMap.get(fields[0].toUpperCase());
        if (error == null) {
            return IMessagesList.Messages.resource_unknown_incorrect(name);
        }
        return IMessagesList.Messages.resource_incorrect(name, error);
    }

    private List<String> validateResources() {
        List<String> result = new ArrayList<String>();
        // An empty resource list yields exactly one message and skips the per-resource checks.
        if (computerInfo.getResources().isEmpty()) {
            result.add(IMessagesList.Messages.resource_not_found());
        } else {
            for (CompResource resourse : computerInfo.getResources()) {
                // A null or empty name is not collected as a message; it throws
                // IllegalArgumentException from both validate and validateSilent.
                Preconditions.checkArgument(!Strings.isNullOrEmpty(resourse.getName()));

                // Only a null or empty value is an error; any other value, even whitespace,
                // passes.
                if (Strings.isNullOrEmpty(resourse.getValue())) {
                    result.add(generateErrorString(resourse.getName()));
                }
            }
        }
        return result;
    }

    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Resources are not available.")
        String resource_not_found();

        @DefaultString("Invalid resource \"{0}\".")
        String resource_unknown_incorrect(String resource);

        @DefaultString("Invalid resource \"{0}\": {1}")
        String resource_incorrect(String resource, String reason);

        @DefaultString("the network adapter is not available.")
        String net();

        @DefaultString("hard disk parameters are not available.")
        String disk();

        @DefaultString("CPU parameters are not available.")
        String cpu();

        @DefaultString("parameters of the operating system are not available.")
        String os();

        @DefaultString("BIOS options are not available.")
        String bios();

        @DefaultString("RAM options are not available.")
        String mem();

        @DefaultString("video options are not available.")
        String video();
    }
}
