/*
 * Stand-in for the 7moor customer-service SDK's ScheduleConfig (com.moor.imkf.model.entity), which
 * no registry serves: the schedule part of the web-chat global config, read with Gson.
 */
package com.moor.imkf.model.entity;

import java.io.Serializable;
import java.util.List;

public class ScheduleConfig {
    private boolean scheduleEnable;
    private String scheduleId;
    private String processId;
    private EntranceNodeBean entranceNode;
    /** Only its presence is read. */
    private Object leavemsgNodes;

    public boolean isScheduleEnable() {
        return scheduleEnable;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getProcessId() {
        return processId;
    }

    public EntranceNodeBean getEntranceNode() {
        return entranceNode;
    }

    public Object getLeavemsgNodes() {
        return leavemsgNodes;
    }

    public static class EntranceNodeBean implements Serializable {
        private List<EntrancesBean> entrances;

        public List<EntrancesBean> getEntrances() {
            return entrances;
        }

        /** One way into the chat: the node it leads to and that node's type. */
        public static class EntrancesBean implements Serializable {
            private String name;
            private String processTo;
            private String processType;

            public String getName() {
                return name;
            }

            public String getProcessTo() {
                return processTo;
            }

            public String getProcessType() {
                return processType;
            }
        }
    }
}
