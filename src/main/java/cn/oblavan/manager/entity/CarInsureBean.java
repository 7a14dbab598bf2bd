/*
 * Holds a car's latest compulsory and commercial insurance records and its annual inspection. Both
 * insurance classes expose a company with a name and a tel. Insurance1Bean's company type extends
 * Insurance2Bean's InsuranceCompanyBeanX and adds no fields, so code written against
 * InsuranceCompanyBeanX accepts either company.
 */
package cn.oblavan.manager.entity;

/**
 * /car/last/insurance 车辆最近一次保险（交强险、商业险）和年审
 */
public class CarInsureBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private Insurance1Bean insurance_1;
        private Insurance2Bean insurance_2;
        /**
         * Each of the three records is null when not filled, so check it before reading its
         * fields.
         */
        private AnnualVerificationBean annual_verification;

        public Insurance1Bean getInsurance_1() {
            return insurance_1;
        }

        public Insurance2Bean getInsurance_2() {
            return insurance_2;
        }

        public AnnualVerificationBean getAnnual_verification() {
            return annual_verification;
        }

        /**
         * 交强险
         */
        public static class Insurance1Bean {

            private InsuranceCompanyBean insurance_company;
            private String sn;
            /**
             * An int that is 0 when not filled; nothing here converts it to a date.
             */
            private int end_time;
            /**
             * Only the compulsory insurance record carries a thumb image.
             */
            private String thumb;

            public InsuranceCompanyBean getInsurance_company() {
                return insurance_company;
            }

            public String getSn() {
                return sn;
            }

            public int getEnd_time() {
                return end_time;
            }

            public String getThumb() {
                return thumb;
            }

            /** 保险公司：名称与电话，与商业险的相同 */
            public static class InsuranceCompanyBean extends Insurance2Bean.InsuranceCompanyBeanX {
            }
        }

        /**
         * 商业险
         */
        public static class Insurance2Bean {

            /**
             * Declared as InsuranceCompanyBeanX itself, while insurance_1 declares the subclass.
             */
            private InsuranceCompanyBeanX insurance_company;
            private String sn;
            private int end_time;

            public InsuranceCompanyBeanX getInsurance_company() {
                return insurance_company;
            }

            public String getSn() {
                return sn;
            }

            public int getEnd_time() {
                return end_time;
            }

            public static class InsuranceCompanyBeanX {

                private String name;
                private String tel;

                public String getName() {
                    return name;
                }

                public String getTel() {
                    return tel;
                }
            }
        }

        /**
         * 年审
         */
        public static class AnnualVerificationBean {

            /**
             * An int like end_time, not converted here.
             */
            private int next_review_time;
            private String car_license_pic;

            public int getNext_review_time() {
                return next_review_time;
            }

            public String getCar_license_pic() {
                return car_license_pic;
            }
        }
    }
}
