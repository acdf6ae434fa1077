/*
 * Generates arithmetic exercises as "expression##answer" strings, such as "7+5##12". createProblem
 * picks a generator by level 1 to 4, from single-digit sums up to multiply-then-add-or-subtract.
 * It keeps generating until the answer is not negative.
 */
package app.alarm;

import java.util.Random;

/**
 * 数学问题的创建者
 */
public class MathProblemCreator {
    /**
     * 创建个位数的问题
     */
    private static String makeSingleDigitProblem() {
        StringBuilder sBuilder = new StringBuilder();
        Random random = new Random();
        // Operands are 0 to 9 with a 50/50 choice of + or −. Subtraction gives a negative answer
        // whenever num2 > num1, and createProblem rejects it.
        int num1 = random.nextInt(10);
        int num2 = random.nextInt(10);
        int selected = random.nextInt(2);
        switch (selected) {
            case 0:
                sBuilder.append(num1).append("+").append(num2).append("##")
                        .append(num1 + num2);
                break;
            case 1:
                sBuilder.append(num1).append("-").append(num2).append("##")
                        .append(num1 - num2);
                break;
        }
        return sBuilder.toString();
    }

    /**
     * 两位数的问题
     */
    private static String makeTwoDigitProblem() {
        StringBuilder sBuilder = new StringBuilder();
        Random random = new Random();
        // Same as the single-digit case but with operands from 0 to 99.
        int num1 = random.nextInt(100);
        int num2 = random.nextInt(100);
        int selected = random.nextInt(2);
        switch (selected) {
            case 0:
                sBuilder.append(num1).append("+").append(num2).append("##")
                        .append(num1 + num2);
                break;
            case 1:
                sBuilder.append(num1).append("-").append(num2).append("##")
                        .append(num1 - num2);
                break;
        }
        return sBuilder.toString();
    }

    /**
     * 三个数的问题
     */
    private static String makeThreeNumberProblem() {
        StringBuilder sBuilder = new StringBuilder();
        Random random = new Random();
        int num1 = random.nextInt(100);
        int num2 = random.nextInt(100);
        int num3 = random.nextInt(100);
        // Four sign patterns over three operands from 0 to 99, evaluated left to right.
        int selected = random.nextInt(4);
        switch (selected) {
            case 0:
                sBuilder.append(num1).append("+").append(num2).append("+")
                        .append(num3).append("##")
                        .append(num1 + num2 + num3);
                break;
            case 1:

                sBuilder.append(num1).append("+").append(num2).append("-")
                        .append(num3).append("##")
                        .append(num1 + num2 - num3);
                break;
            case 2:

                sBuilder.append(num1).append("-").append(num2).append("-")
                        .append(num3).append("##")
                        .append(num1 - num2 - num3);
                break;
            case 3:

                sBuilder.append(num1).append("-").append(num2).append("+")
                        .append(num3).append("##")
                        .append(num1 - num2 + num3);
                break;
        }
        return sBuilder.toString();
    }

    /**
     * 乘法的问题
     */
    private static String makeMultiplyProblem() {
        StringBuilder sBuilder = new StringBuilder();
        Random random = new Random();
        int num1 = random.nextInt(100);
        // The multiplier is 0 to 9 while the other operands are 0 to 99, so the largest answer is
        // 99 × 9 + 99 = 990.
        int num2 = random.nextInt(10);
        int num3 = random.nextInt(100);
        int selected = random.nextInt(2);
        switch (selected) {
            case 0:
                sBuilder.append(num1).append("*").append(num2).append("+")
                        .append(num3).append("##")
                        .append(num1 * num2 + num3);
                break;
            case 1:

                sBuilder.append(num1).append("*").append(num2).append("-")
                        .append(num3).append("##")
                        .append(num1 * num2 - num3);
                break;

        }
        return sBuilder.toString();
    }


    /**
     * 创建算数题目
     *
     * @return 题目与答案，以"##"分隔
     */
    public static String createProblem(int level) {
        LogUtil.info("MathProblemCreator", "level = " + level);
        String mathProblem = null;

        // Each pass draws fresh numbers. For example, level 1 may produce "3-8##-5", which is
        // rejected and the loop runs again.
        while (true) {
            switch (level) {
                case 1:
                    mathProblem = makeSingleDigitProblem();
                    break;

                case 2:
                    mathProblem = makeTwoDigitProblem();
                    break;

                case 3:
                    mathProblem = makeThreeNumberProblem();
                    break;

                case 4:
                    mathProblem = makeMultiplyProblem();
                    break;
                default:
                    break;


            }
            // Element 1 of the split is the answer text, which may carry a minus sign.
            int answer = Integer.parseInt(mathProblem.split("##")[1]);

            //去除负数答案
            if (answer >= 0) {
                break;
            }
        }
        return mathProblem;
    }

}
