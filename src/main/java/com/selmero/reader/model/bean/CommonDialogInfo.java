/*
 * Carries the content of a notice dialog: title, intro, target page, style and two buttons, each a
 * nested Button holding a label plus a jump type and value. Only getters and setters; no field is
 * checked or defaulted.
 */
package com.selmero.reader.model.bean;

/**
 * 首页弹窗/通用提示弹窗的数据
 * model 为弹窗样式("notice")，router 为空时任何页面都可显示，否则只在该页面显示
 */
public class CommonDialogInfo {

    private String title;
    private String intro;
    private String router;
    private String model;
    /**
     * Null unless set; nothing in this class supplies a default button.
     */
    private Button confirm; //确认按钮
    private Button close; //关闭按钮，为空时不显示

    /**
     * Every field starts null until set.
     */
    public CommonDialogInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Button getConfirm() {
        return confirm;
    }

    public void setConfirm(Button confirm) {
        this.confirm = confirm;
    }

    public Button getClose() {
        return close;
    }

    public void setClose(Button close) {
        this.close = close;
    }

    /**
     * 弹窗按钮
     */
    public static class Button {
        private String text;
        private String type; //跳转类型，数字字符串，交给 PluginRely.jump
        /**
         * Read together with type; the pair is only stored here.
         */
        private String value; //跳转地址

        /**
         * Leaves text, type and value null.
         */
        public Button() {
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
