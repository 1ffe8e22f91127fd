/*
 * Splits a sum into parts in proportion to weights so that the rounded parts add up exactly to the
 * rounded sum. getValue rounds the sum at scale with the start mode and turns the weights into
 * shares at 20 decimal places. It rounds each share of the sum, then puts the leftover difference
 * onto a single part. Setters must supply sum and factor before getValue; scale and both rounding
 * modes have defaults.
 */
package com.priretec.courier.ext.tools;

import java.math.BigDecimal;

/**
 * Разбивает сумму на компоненты пропорционально факторам так, чтобы сумма округленных компонентов
 * совпадала с округленной исходной суммой.
 * <pre>
 *   RoundSum roundSum = new RoundSum();
 *   roundSum.setSum(sum);
 *   roundSum.setFactor(factor);
 *   roundSum.setScale(2);
 *   BigDecimal[] resultSum = roundSum.getValue();
 * </pre>
 */
public class RoundSum
{
  private final static BigDecimal ZERO = new BigDecimal(0);
  /**
   * Точность вычисления промежуточных данных
   */
  private final static int DEFAULT_DELTA_SCALE = 20;
  /**
   * Точность вычисления итоговых данных
   */
  private final static int DEFAULT_SCALE = 2;

  /**
   * Сумма которую нужно раскидать
   */
  private BigDecimal sum;

  /**
   * на какие компоненты делить, учитывается только соотношение компонентов между собой
   */
  private BigDecimal [] factor;

  /**
   * Значение компонентов на которые разбита сумма
   */
  private BigDecimal [] value;

  /**
    * Точность вычисления промежуточных данных
    */
  private int deltaScale = DEFAULT_DELTA_SCALE;
  /**
    * Точность вычисления итоговых данных
    */
  private int scale = DEFAULT_SCALE;

  /**
    * Режим в котором происходит разделение общей суммы по компонентам
    */
  private int roundingMode = BigDecimal.ROUND_HALF_EVEN;
  private int roundingModeStart = BigDecimal.ROUND_HALF_EVEN;

  public RoundSum()
  {
  }

  public void setSum(BigDecimal sum)
  {
    this.sum = sum;
  }

  public void setFactor(BigDecimal[] factor)
  {
    this.factor = factor;
  }

  public int getRoundingMode()
  {
    return roundingMode;
  }

  public void setRoundingMode(int roundingMode)
  {
    this.roundingMode = roundingMode;
  }

  public int getRoundingModeStart()
  {
    return roundingModeStart;
  }

  public void setRoundingModeStart(int roundingModeStart)
  {
    this.roundingModeStart = roundingModeStart;
  }

  public int getScale()
  {
    return scale;
  }

  public void setScale(int scale)
  {
    this.scale = scale;
  }

  /**
   * Формирует новый массив
   */
  public BigDecimal [] getValue()
  {
    // Returns null when the sum or the factors are missing or empty.
    if(sum == null || factor == null || factor.length == 0)
      return null;

    calc();
    return value;
  }

  private void calc()
  {
    // округление главной суммы
    sum = round(sum, getRoundingModeStart());

    if(factor.length == 1)
    {
      value = new BigDecimal[factor.length];
      value[0] = sum;
      return;
    }

    // Проверка на 0
    BigDecimal fullFactor = getFullFactor();
    // When the factors total zero, they are used directly as shares instead of being divided.
    BigDecimal[] percent = isZero(fullFactor) ? factor : calcPercent(fullFactor);
    BigDecimal[] result = firstStep(percent);
    BigDecimal sumItog = calcItog(result);
    BigDecimal delta = sum.subtract(sumItog);
    lastStep(result, delta);

    value = result;
  }

  private boolean isZero(BigDecimal sum)
  {
    return sum == null || sum.compareTo(new BigDecimal(0)) == 0;
  }

  private BigDecimal round(BigDecimal sum, int roundingMode)
  {
    // A negative scale rounds to tens, hundreds and so on: with scale -2, 1234 becomes 12.34, then
    // 12, then 1200.
    return scale < 0 ? sum.movePointLeft(-scale).setScale(0, roundingMode).movePointRight(-scale) : sum.setScale(scale, roundingMode);
  }

  private BigDecimal getFullFactor()
  {
    return calcItog(factor);
  }

  private BigDecimal calcItog(BigDecimal[] values)
  {
    BigDecimal result = ZERO;
    // Null factors are skipped in the total.
    for(int i=0; i<values.length; i++)
      if(values[i] != null)
        result = result.add(values[i]);
    return result;
  }

  private BigDecimal[] calcPercent(BigDecimal fullFactor)
  {
    BigDecimal [] percent = new BigDecimal [factor.length];
    BigDecimal zero = new BigDecimal(0);

    for(int i = 0;i < factor.length;i++)
    {
      BigDecimal value = factor[i];
      if(value == null)
        value = zero;
      else
        value = value.divide(fullFactor, deltaScale, getRoundingMode());
      percent[i] = value;
    }
    return percent;
  }

  private BigDecimal [] firstStep(BigDecimal [] percent)
  {
    BigDecimal [] result = new BigDecimal [factor.length];
    for(int i = 0;i < factor.length;i++)
    {
      BigDecimal value = sum.multiply(percent[i]);
      result [i] = round(value, getRoundingMode());
    }
    return result;
  }

  private void lastStep(BigDecimal [] result, BigDecimal delta)
  {
    // Example: sum 10.00 with factors 1,1,1 gives 3.33 three times, a total of 9.99 and a delta of
    // 0.01, which the last line adds to give 3.34, 3.33, 3.33.
    if(delta.compareTo(ZERO) == 0)
      return;

    // A negative delta goes to the first part that stays non-negative; for sum 0.02 and factors
    // 1,1,1 the parts 0.01 each total 0.03, so the first part becomes 0.00.
    if(delta.compareTo(ZERO) < 0)
      for(int i = 0;i < result.length;i++)
      {
        BigDecimal value = result[i];
        value = value.add(delta);
        if(value.compareTo(ZERO) >= 0)
        {
          result[i] = value;
          return;
        }
      }

    // A positive delta, or a negative one that no part can absorb without going negative, is added
    // to the first part.
    result[0] = result[0].add(delta);
  }
}
