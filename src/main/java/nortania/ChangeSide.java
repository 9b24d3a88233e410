/*
 * Names which side of a comparison a line belongs to: left, right, or both.
 */
package nortania;

public enum ChangeSide
{
  left,
  
  right,
  
  both;
}
