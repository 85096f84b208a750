/*
 * Groups three independent parts: the member details in MyInfoBean, a team block with a score and
 * a list of entries in MyTeamBean, and a PUserBean record with name, nickname, icon and creation
 * time. The outer object only stores and returns these three references, and each is null until
 * set. No method computes anything, so team totals and per-entry figures stay exactly as supplied.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

public class PeopleResponse {

    /**
     * Nested beans are held by reference, so getMyInfo returns the same object, and later edits to
     * it are seen here.
     */
    private MyInfoBean MyInfo;
    private MyTeamBean MyTeam;
    private PUserBean PUser;

    public MyInfoBean getMyInfo() {
        return MyInfo;
    }

    public void setMyInfo(MyInfoBean MyInfo) {
        this.MyInfo = MyInfo;
    }

    public MyTeamBean getMyTeam() {
        return MyTeam;
    }

    public void setMyTeam(MyTeamBean MyTeam) {
        this.MyTeam = MyTeam;
    }

    public PUserBean getPUser() {
        return PUser;
    }

    public void setPUser(PUserBean PUser) {
        this.PUser = PUser;
    }

    public static class MyInfoBean {
        private String Name;
        /**
         * The field and its accessors getNicknme and setNicknme share this spelling, while
         * ListBean uses NickName and PUserBean uses Nickname. Code reading a nickname must
         * therefore call the accessor of the specific bean.
         */
        private String Nicknme;
        /**
         * UserIcon is a String here but an Object in ListBean and PUserBean, so the same name
         * needs a type check or cast in those two beans and not in this one.
         */
        private String UserIcon;
        private int TeamPop;
        /**
         * PileSum is a double while Income and Cash are ints, so only PileSum keeps fractional
         * values; Income and Cash hold whole numbers.
         */
        private double PileSum;
        private int Income;
        private int Cash;
        /**
         * Phone is stored as a String, so leading zeros or a plus sign are kept as given.
         */
        private String Phone;
        private String Createtime;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getUserIcon() {
            return UserIcon;
        }

        public void setUserIcon(String UserIcon) {
            this.UserIcon = UserIcon;
        }

        public String getNicknme() {
            return Nicknme;
        }

        public void setNicknme(String Nicknme) {
            this.Nicknme = Nicknme;
        }

        public double getPileSum() {
            return PileSum;
        }

        public void setPileSum(double PileSum) {
            this.PileSum = PileSum;
        }

        public int getTeamPop() {
            return TeamPop;
        }

        public void setTeamPop(int TeamPop) {
            this.TeamPop = TeamPop;
        }

        public int getCash() {
            return Cash;
        }

        public void setCash(int Cash) {
            this.Cash = Cash;
        }

        public int getIncome() {
            return Income;
        }

        public void setIncome(int Income) {
            this.Income = Income;
        }

        public String getCreatetime() {
            return Createtime;
        }

        public void setCreatetime(String Createtime) {
            this.Createtime = Createtime;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }
    }

    public static class MyTeamBean {
        /**
         * TeamScores is set directly, not derived from the TeamScore values in list. Entries
         * scoring 3 and 4 leave TeamScores at whatever was set, or 0 if it was never set.
         */
        private int TeamScores;
        /**
         * Entries keep the order of the list given; nothing here sorts by TeamScore or TeamPop.
         */
        private List<ListBean> list;

        public int getTeamScores() {
            return TeamScores;
        }

        public void setTeamScores(int TeamScores) {
            this.TeamScores = TeamScores;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String UserName;
            private String NickName;
            private Object UserIcon;
            private int TeamPop;
            /**
             * TeamPile is a double, like PileSum in MyInfoBean, while TeamPop stays an int.
             */
            private double TeamPile;
            private String CreateTime;
            private int TeamScore;

            public String getUserName() {
                return UserName;
            }

            public void setUserName(String UserName) {
                this.UserName = UserName;
            }

            public String getNickName() {
                return NickName;
            }

            public void setNickName(String NickName) {
                this.NickName = NickName;
            }

            public Object getUserIcon() {
                return UserIcon;
            }

            public void setUserIcon(Object UserIcon) {
                this.UserIcon = UserIcon;
            }

            public int getTeamPop() {
                return TeamPop;
            }

            public void setTeamPop(int TeamPop) {
                this.TeamPop = TeamPop;
            }

            public double getTeamPile() {
                return TeamPile;
            }

            public void setTeamPile(double TeamPile) {
                this.TeamPile = TeamPile;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public int getTeamScore() {
                return TeamScore;
            }

            public void setTeamScore(int TeamScore) {
                this.TeamScore = TeamScore;
            }
        }
    }

    /**
     * Carries only name, nickname, icon and creation time, with no numeric fields; all four start
     * null.
     */
    public static class PUserBean {
        private String Uname;
        private String Nickname;
        private Object UserIcon;
        private String Createtime;

        public String getUname() {
            return Uname;
        }

        public void setUname(String Uname) {
            this.Uname = Uname;
        }

        public String getNickname() {
            return Nickname;
        }

        public void setNickname(String Nickname) {
            this.Nickname = Nickname;
        }

        public Object getUserIcon() {
            return UserIcon;
        }

        public void setUserIcon(Object UserIcon) {
            this.UserIcon = UserIcon;
        }

        public String getCreatetime() {
            return Createtime;
        }

        public void setCreatetime(String Createtime) {
            this.Createtime = Createtime;
        }
    }
}
