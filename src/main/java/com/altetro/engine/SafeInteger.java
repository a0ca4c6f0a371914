/*
 * Keeps an int only as a two-word cipher pair. Set mixes the value with a zero word over 32
 * rounds; Get runs the rounds backwards and returns 0 unless the zero word comes back. The static
 * helpers interleave, count and rotate bits.
 */
package com.altetro.engine;

public final class SafeInteger
{
	private static final int	ROUNDS		= 32;
	private static final int	SUGAR		= 0x9e3779b9;
	/**
	 * Must equal SUGAR added ROUNDS times, which is the sum decrypt starts from.
	 */
	private static final int	UNSUGAR		= 0xc6ef3720;

	private static final int[]	KEY			=
												{ 0x00000001, 0x00000002, 0x00000003, 0x00000004 };

	private int					m_v0;
	private int					m_v1;

	public SafeInteger()
	{
	}

	public SafeInteger(int value)
	{
		Set(value);
	}

	public int Get()
	{
		return decrypt();
	}

	public void Set(int value)
	{
		encrypt(value);
	}

	@Override
	public String toString()
	{
		return Integer.toString(decrypt());
	}

	void encrypt(int value)
	{
		int sum = 0;

		m_v0 = value;
		m_v1 = 0;
		for (int i = 0; i < ROUNDS; i++)
		{
			sum += SUGAR;
			m_v0 += ((m_v1 << 4) + KEY[0] ^ m_v1) + (m_v1 >>> 5 ^ sum) + KEY[1];
			m_v1 += ((m_v0 << 4) + KEY[2] ^ m_v0) + (m_v0 >>> 5 ^ sum) + KEY[3];
		}
	}

	int decrypt()
	{
		int v0 = m_v0;
		int v1 = m_v1;
		int sum = UNSUGAR;
		for (int i = 0; i < ROUNDS; i++)
		{
			v1 -= ((v0 << 4) + KEY[2] ^ v0) + (v0 >>> 5 ^ sum) + KEY[3];
			v0 -= ((v1 << 4) + KEY[0] ^ v1) + (v1 >>> 5 ^ sum) + KEY[1];
			sum -= SUGAR;
		}
		// encrypt always starts the second word at zero, so any other value here returns 0.
		if (v1 != 0)
			v0 = 0;
		return v0;
	}

	public static int Interleave(int x, int y)
	{
		int z = 0;
		// Bit i of x goes to bit 2i and bit i of y to bit 2i+1, so only the low 16 bits of each
		// survive. Example: x = 3 and y = 0 give 5.
		for (int i = 0; i < 32; i++)
			z |= ((1 << i) & x) << (i) | ((1 << i) & y) << (i + 1);

		return z;
	}

	static int CountBits(int value)
	{
		int count = 0;
		while (value > 0)
		{
			value &= value - 1;
			count++;
		}
		return count;
	}

	private static int CalcMaskRight(int bitstorotate)
	{
		if (bitstorotate == 0)
			return 0;
		int constone = 0x80000000;
		// The arithmetic shift of the sign bit sets the top 32 − b bits, and inverting leaves the
		// low b bits, e.g. 0xF for b = 4.
		return ~(constone >> 31 - bitstorotate);
	}

	private static int CalcMaskLeft(int bitstorotate)
	{
		if (bitstorotate == 0)
			return 0;
		int constone = 0x80000000;
		return (constone >> bitstorotate);
	}

	static int rotr(int value, int bitstorotate)
	{
		int mask = CalcMaskRight(bitstorotate);
		int tmprslt = value & mask;
		value >>>= bitstorotate;
		tmprslt <<= 32 - bitstorotate;

		return value | tmprslt;
	}

	static int Rotl(int value, int bitstorotate)
	{
		int mask = CalcMaskLeft(bitstorotate);
		int tmprslt = value & mask;
		value <<= bitstorotate;
		tmprslt >>>= 32 - bitstorotate;

		return value | tmprslt;
	}

}
